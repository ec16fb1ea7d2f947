/*
 * Fills the horizontal theme list in MapFragment with one colour swatch per entry of a TypedArray
 * of colours. The item count is the array length. Each bound item tints its swatch with the colour
 * at the same index, so a list position equals a theme number.
 */
package com.oh1.mappaper.mapview;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oh1.mappaper.R;

public class ThemesAdapter extends RecyclerView.Adapter<ThemesAdapter.ViewHolder> {

    private TypedArray themes;
    ThemesAdapter(TypedArray themes){
        this.themes = themes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.theme_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Drawable backGround = holder.colorSpot.getBackground();
        // mutate gives this item its own drawable state, so the tint does not spread to other
        // items that share the background. MULTIPLY blends the swatch with the colour, and a
        // non-colour entry falls back to 0.
        backGround.mutate().setColorFilter(themes.getColor(position,0), PorterDuff.Mode.MULTIPLY);
        // The mutated drawable is set back as this item's background.
        holder.colorSpot.setBackground(backGround);
    }

    @Override
    public int getItemCount() {
        return themes.length();
    }

    /**
     * Caches the swatch view so binding does not look it up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView colorSpot;

        ViewHolder(View itemView) {
            super(itemView);
            colorSpot = itemView.findViewById(R.id.theme_color_spot);
        }
    }
}

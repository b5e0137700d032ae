/*
 * List cell that inflates composite_item_view into a DoubleClickLayout holding a preview icon, a
 * name label, a favorite tag, and a selected overlay with its own name and favorite button.
 * showSelectedView and hideSelectedView switch between the plain name label and the overlay with
 * its favorite button. The favorite tag is shown or hidden independently. The name is written to
 * both labels so either state shows it.
 */
package us.renbenix.mix.modules.beauty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.beauty.realtimerender.PhotoView;
import us.renbenix.mix.modules.beauty.view.DoubleClickLayout;

public class CompositeItemView extends DoubleClickLayout {

    protected PhotoView mIconImageView; // 背景图片

    /**
     * 滤镜名字
     */
    protected TextView mNameTextView;

    private View mSelectedView;

    private TextView mSelectedNameView;

    private ImageView mFavoriteTagView;

    private ImageView mSelectedFavoriteView;

    public CompositeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Only this constructor switches the view to a software layer; the code-only constructor
        // keeps the default layer type.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public CompositeItemView(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.composite_item_view, this, true);
        mIconImageView = (PhotoView) findViewById(R.id.icon);
        mNameTextView = (TextView) findViewById(R.id.name);
        mFavoriteTagView = (ImageView) findViewById(R.id.favorite_icon);
        mSelectedView = findViewById(R.id.selected);
        mSelectedFavoriteView = (ImageView) findViewById(R.id.selected_favorite);
        mSelectedNameView = (TextView) findViewById(R.id.selected_name);
    }

    /**
     * Both labels get the name, so switching between plain and selected state shows the same text.
     */
    public void setNameText(String name) {
        mNameTextView.setText(name);
        mSelectedNameView.setText(name);
    }

    /**
     * Changes only the image of the overlay's favorite button; its visibility follows
     * showSelectedView and hideSelectedView.
     */
    public void showFavoriteView() {
        mSelectedFavoriteView.setImageResource(R.drawable.effect_favorite_selected);
    }

    public void hideFavoriteView() {
        mSelectedFavoriteView.setImageResource(R.drawable.effect_favorite);
    }

    /**
     * The tag's visibility does not depend on the selected state.
     */
    public void showFavoriteTagView() {
        mFavoriteTagView.setVisibility(View.VISIBLE);
    }

    public void hideFavoriteTagView() {
        mFavoriteTagView.setVisibility(View.GONE);
    }

    public PhotoView getIconView() {
        return mIconImageView;
    }

    public ImageView getFavoriteView() {
        return mSelectedFavoriteView;
    }

    /**
     * The plain name label is hidden while the overlay and its favorite button are shown;
     * hideSelectedView reverses all three.
     */
    public void showSelectedView() {
        mNameTextView.setVisibility(View.GONE);
        mSelectedView.setVisibility(View.VISIBLE);
        mSelectedFavoriteView.setVisibility(View.VISIBLE);
    }

    public void hideSelectedView() {
        mSelectedView.setVisibility(View.GONE);
        mSelectedFavoriteView.setVisibility(View.GONE);
        mNameTextView.setVisibility(View.VISIBLE);
    }
}

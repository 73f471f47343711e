/*
 * Binds a list of goods to list rows, each showing a picture, name, price per unit, ordered
 * amount, and add and minus buttons, followed by one blank footer row. A button tap changes the
 * item's in-memory count and redraws the list. It then asks a hosting MainActivity to refresh its
 * price and stores count times step in the order table through DbHelper, deleting the row when the
 * count reaches zero. The list is kept by reference, so counts changed here are visible to whoever
 * passed it in and through getData.
 */
package com.dordara.shoporder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dordara.shoporder.R;
import com.dordara.shoporder.model.GoodsItem;
import com.dordara.shoporder.ui.MainActivity;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    private Context context;
    private List<GoodsItem> data;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Order table helper the button handlers use to mirror every count change.
     */
    private final DbHelper helper;

    public GoodsAdapter(Context context, List<GoodsItem> data) {
        this.context = context;
        this.data = data;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_photo_empty)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_pic_code)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示
                .build();//构建完成
        imageLoader = ImageLoader.getInstance();
        helper = new DbHelper(context);
    }

    @Override
    public int getCount() {
        // One position past the data is reserved for the footer spacer, so 3 goods give a count of
        // 4; a null list gives 0 and no footer.
        return data == null ? 0 : data.size() + 1;
    }

    @Override
    public GoodsItem getItem(int position) {
        // Valid only for positions below data.size(); the footer position has no item.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let ListView recycle goods rows and the footer separately, so a footer
        // view is never passed to the goods branch as convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a goods row; type 1 is the footer at position data.size().
        return position < data.size() ? 0 : 1;
    }

    public List<GoodsItem> getData() {
        return data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            ViewHolder holder;
            // Each row is inflated once and its child views are cached in a ViewHolder stored as
            // the tag; recycled rows reuse it.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item,null);
                holder.icon = (ImageView) convertView.findViewById(R.id.goods_icon);
                holder.name = (TextView)convertView.findViewById(R.id.goods_name);
                holder.price = (TextView)convertView.findViewById(R.id.goods_price);
                holder.minus = (ImageView)convertView.findViewById(R.id.food_button_minus);
                holder.quantity = (TextView)convertView.findViewById(R.id.goods_quantity);
                holder.add = (ImageView)convertView.findViewById(R.id.food_button_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final GoodsItem goodsItem = getItem(position);
            imageLoader.displayImage(goodsItem.getPicture(), holder.icon, options);
            holder.name.setText(goodsItem.getName());
            holder.price.setText(String.format(context.getString(R.string.price), goodsItem.getPrice()) + "/" + goodsItem.getUnit());
            holder.minus.setVisibility(View.GONE);
            // A zero count shows no quantity and hides minus, so this row cannot take the count
            // below zero. Otherwise the text is count times step followed by the unit; for
            // example, 2 taps with step 0.5 and unit kg show "1.0kg".
            if (goodsItem.getCount() == 0) {
                holder.quantity.setText("");
                holder.minus.setVisibility(View.GONE);
            } else {
                holder.quantity.setText(goodsItem.getCount() * goodsItem.getStep() + goodsItem.getUnit());
                holder.minus.setVisibility(View.VISIBLE);
            }
            // Listeners are set again on every bind, so a recycled row acts on the item it now
            // shows, not the one it last displayed.
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The in-memory count changes and the list redraws before the database write,
                    // so the screen and MainActivity's price update even if the write fails.
                    int count = goodsItem.getCount() + 1;
                    goodsItem.setCount(count);
                    notifyDataSetChanged();
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).refreshPrice();
                    }
                    // The stored value is the total, count times step, not the increment.
                    helper.insertOrUpdateGoodsOrder(goodsItem, count * goodsItem.getStep());
                }
            });
            holder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = goodsItem.getCount() - 1;
                    goodsItem.setCount(count);
                    notifyDataSetChanged();
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).refreshPrice();
                    }
                    // Reaching zero removes the item's row from the order instead of storing a
                    // zero quantity.
                    if (count == 0) {
                        helper.deleteGoodsOrder(goodsItem);
                    } else {
                        helper.insertOrUpdateGoodsOrder(goodsItem, count * goodsItem.getStep());
                    }
                }
            });
        } else {
            // The footer is a bare view with a minimum height of the dp_56 dimension, leaving
            // empty space after the last goods row.
            convertView = new View(context);
            convertView.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.dp_56) );
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private ImageView add;
        private ImageView minus;
        private TextView name;
        private TextView price;
        private TextView quantity;
    }
}

/*
 * Supplies a ViewPager with eight instruction images. It builds an ImageView that fits each image
 * to the page when the pager asks for it, and removes the view when the page is released.
 */
package com.talvara.balance.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.talvara.balance.R;

public class InstructionsImageAdapter extends PagerAdapter
{
    private final Context mContext;
    /**
     * Position indexes this array directly and getCount returns its length, so the pages appear in
     * this order.
     */
    private final int[] mImageIds = new int[]
            {
                    R.drawable.test_instruction_step_1,
                    R.drawable.test_instruction_step_2,
                    R.drawable.test_instruction_step_3,
                    R.drawable.test_instruction_step_4,
                    R.drawable.test_instruction_step_5,
                    R.drawable.test_instruction_step_6,
                    R.drawable.test_instruction_step_7,
                    R.drawable.test_instruction_step_8,
            };

    public InstructionsImageAdapter(Context context)
    {
        mContext = context;
    }

    @Override
    public int getCount()
    {
        return mImageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Works because each page's key object is the ImageView added to the container.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(mImageIds[position]);
        // Index 0 only affects child order in the container; ViewPager lays out pages by their
        // position.
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((ImageView)object);
    }
}

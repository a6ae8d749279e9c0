/*
 * Supplies a ViewPager with six FTSS instruction images. It creates one ImageView, fitted to the
 * page, on demand and removes it when the pager discards the page.
 */
package com.talvara.balance.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.talvara.balance.R;

public class FTSSInstructionsImageAdapter extends PagerAdapter
{
    private final Context mContext;
    /**
     * Page order follows this array, and both getCount and the position index rely on it, so
     * adding a drawable here adds a page.
     */
    private final int[] mImageIds = new int[]
            {
                    R.drawable.ftss_test_instruction_step_1,
                    R.drawable.ftss_test_instruction_step_2,
                    R.drawable.ftss_test_instruction_step_3,
                    R.drawable.ftss_test_instruction_step_4,
                    R.drawable.ftss_test_instruction_step_5,
                    R.drawable.ftss_test_instruction_step_6,
            };

    public FTSSInstructionsImageAdapter(Context context)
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
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(mImageIds[position]);
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The key is the ImageView created in instantiateItem, so the cast holds.
        container.removeView((ImageView)object);
    }
}

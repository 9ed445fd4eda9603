/*
 * Maps a filter index to a GPUImage filter chain for photo effects. createFilter builds a list of
 * adjustment filters for each index from 0 to 15 and wraps it in a GPUImageFilterGroup. The group
 * runs its members in list order, so each filter works on the output of the one before it. Index 0
 * instead returns a lone contrast filter. Some chains include a two-input blend filter, which the
 * two private helpers create by reflection and give a second bitmap decoded from a drawable
 * resource. Any other index throws IllegalStateException.
 */
package com.l99.bedutils.image2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class FilterFactory {


    /**
     * Each call returns newly built filter objects. The blend layers decode their bitmaps through
     * the application singleton's resources.
     */
    public static GPUImageFilter createFilter(Context activity, int positon) {
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        PointF mGPUImageFocusPoint = new PointF();
        mGPUImageFocusPoint.x = 0.5f;
        mGPUImageFocusPoint.y = 0.5f;

        // Order inside each case matters because the group applies filters in list order. In case
        // 1, for example, exposure is lowered before contrast is raised, and swapping them gives a
        // different image.
        switch (positon) {
            case 0:
                // In GPUImage a contrast of 1.0 leaves the image unchanged, so index 0 acts as the
                // unfiltered original.
                return new GPUImageContrastFilter(1.0f);
            case 1:
                filters.clear();
                filters.add(new GPUImageExposureFilter(-0.078f));
                filters.add(new GPUImageContrastFilter(1.5317f));
                filters.add(new GPUImageSaturationFilter(0.6976f));
                filters.add(new GPUImageBrightnessFilter(0.1951f));
                return new GPUImageFilterGroup(filters);
            case 2:
                filters.clear();
                filters.add(new GPUImageContrastFilter(2.0f));
                filters.add(new GPUImageSaturationFilter(1.0f));
                filters.add(new GPUImageBrightnessFilter(0.068f));
                // The blend filter comes after the adjustments here, so the gray mask drawable is
                // mixed over the already adjusted image.
                filters.add(createBlendFilter(DoveboxApp.getInstance(), GPUImageNormalBlendFilter.class));
                return new GPUImageFilterGroup(filters);
            case 3:
                filters.clear();
                filters.add(new GPUImageSaturationFilter(0.67509f));
                filters.add(new GPUImageContrastFilter(1.111913f));
                filters.add(new GPUImageBrightnessFilter(0.039711f));
                // Only the shadows are lifted; the highlights keep the filter's default.
                GPUImageHighlightShadowFilter mImageHighlightShadowFilter = new GPUImageHighlightShadowFilter();
                mImageHighlightShadowFilter.setShadows(0.29512194f);
                filters.add(mImageHighlightShadowFilter);
                filters.add(createBlendFilter(DoveboxApp.getInstance(), GPUImageNormalBlendFilter.class));
                return new GPUImageFilterGroup(filters);
            case 4:
                filters.clear();
                filters.add(new GPUImageExposureFilter(-0.1951f));
                filters.add(new GPUImageContrastFilter(1.0048f));
                filters.add(new GPUImageBrightnessFilter(0.1171f));
                filters.add(createBlendFilter(DoveboxApp.getInstance(), GPUImageSoftLightBlendFilter.class));
                return new GPUImageFilterGroup(filters);
            case 5:
                filters.clear();
                filters.add(new GPUImageBrightnessFilter(-0.101083f));
                filters.add(new GPUImageGrayscaleFilter());
                // Only the blue channel is scaled after grayscale, which tints the gray image. Red
                // and green keep the RGB filter's default of 1.0.
                GPUImageRGBFilter mGPUImageRGBFilter = new GPUImageRGBFilter();
                mGPUImageRGBFilter.setBlue(1.176895f);
                filters.add(mGPUImageRGBFilter);
                filters.add(new GPUImageContrastFilter(1.66787f));
                filters.add(new GPUImageGammaFilter(0.703971f));
                filters.add(new GPUImageSepiaFilter(0.519856f));
                return new GPUImageFilterGroup(filters);
            case 6:
                filters.clear();
                filters.add(new GPUImageSaturationFilter(0.80487806f));
                filters.add(new GPUImageContrastFilter(1.3560976f));
                filters.add(new GPUImageBrightnessFilter(0.05853653f));
                return new GPUImageFilterGroup(filters);
            case 7:
                filters.clear();
                GPUImageRGBFilter mGPUImageRGBFilter2 = new GPUImageRGBFilter();
                mGPUImageRGBFilter2.setRed(1.1560975f);
                mGPUImageRGBFilter2.setBlue(1.3902439f);
                filters.add(mGPUImageRGBFilter2);
                return new GPUImageFilterGroup(filters);
            case 8:
                filters.clear();
                // A brightness of 0.0 is no change, so index 8 yields a group with a single
                // pass-through step.
                filters.add(new GPUImageBrightnessFilter(0.0f));
                return new GPUImageFilterGroup(filters);
            case 9:
                filters.clear();
                filters.add(new GPUImageContrastFilter(1.285199f));
                filters.add(new GPUImageSaturationFilter(1.364621f));
                filters.add(new GPUImageSepiaFilter(0.629964f));
                return new GPUImageFilterGroup(filters);
            case 10:
                filters.clear();
                filters.add(new GPUImageExposureFilter(-0.3122f));
                filters.add(new GPUImageSaturationFilter(1.2049f));
                filters.add(new GPUImageBrightnessFilter(0.039f));
                filters.add(createBlendFilter(DoveboxApp.getInstance(), GPUImageNormalBlendFilter.class));
                // This adds two blend layers over the same gray mask: a normal blend first, then
                // an overlay blend on that result.
                filters.add(createBlendFilter(DoveboxApp.getInstance(), GPUImageOverlayBlendFilter.class));
                return new GPUImageFilterGroup(filters);
            case 11:
                filters.clear();
                filters.add(new GPUImageEmbossFilter(1.7073171f));
                return new GPUImageFilterGroup(filters);
            case 12:
                filters.clear();
                GPUImageRGBFilter mGPUImageRGBFilter3 = new GPUImageRGBFilter();
                mGPUImageRGBFilter3.setBlue(1.0293f);
                filters.add(mGPUImageRGBFilter3);
                filters.add(new GPUImageGrayscaleFilter());
                // Unlike the other blends, this one screens the sketch drawable over the grayscale
                // image instead of using the gray mask.
                filters.add(createBlendFilterWithResource(DoveboxApp.getInstance(), GPUImageScreenBlendFilter.class, R.drawable.bg_sketch));
                return new GPUImageFilterGroup(filters);
            case 13:
                filters.clear();
                // The blend comes first here, so the mask is mixed in before the colours are
                // inverted and turned gray. The inversion therefore applies to the mask as well.
                filters.add(createBlendFilter(DoveboxApp.getInstance(), GPUImageNormalBlendFilter.class));
                filters.add(new GPUImageColorInvertFilter());
                filters.add(new GPUImageGrayscaleFilter());
                return new GPUImageFilterGroup(filters);
            case 14:
                filters.clear();
                filters.add(new GPUImageHueFilter(86.92683f));
                filters.add(new GPUImageSepiaFilter(0.40243903f));
                filters.add(new GPUImageSaturationFilter(2.0f));
                return new GPUImageFilterGroup(filters);
            case 15:
                filters.clear();
                // The three-argument constructor sets the red, green and blue factors in one call.
                // Red is cut to about a sixth, while green and blue are raised.
                filters.add(new GPUImageRGBFilter(0.16585366f, 1.3609756f, 1.3756098f));
                filters.add(createBlendFilter(DoveboxApp.getInstance(), GPUImageNormalBlendFilter.class));
                return new GPUImageFilterGroup(filters);
            default:
                // Callers must keep the index within 0..15. Anything else, negatives included,
                // ends here.
                throw new IllegalStateException("No filter of that type!");
        }
    }

    //create resuorce for blend filters
    private static GPUImageFilter createBlendFilter(final Context mActivity,
                                                    final Class<? extends GPUImageTwoInputFilter> filterClass) {
        // Instantiates the given two-input filter class through its no-argument constructor and
        // sets the gray mask drawable as its second input. If reflection or decoding throws, the
        // trace is printed and null is returned instead of a filter.
        try {
            GPUImageTwoInputFilter filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(mActivity.getResources(),
                    R.drawable.gray_marsk));
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like createBlendFilter but takes the drawable id for the second input, so the same
     * blend classes can use other textures. Failures likewise return null.
     */
    private static GPUImageFilter createBlendFilterWithResource(final Context mActivity,
                                                                final Class<? extends GPUImageTwoInputFilter> filterClass, int res) {
        try {
            GPUImageTwoInputFilter filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(mActivity.getResources(),
                    res));
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

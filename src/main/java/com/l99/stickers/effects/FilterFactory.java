/*
 * Builds a GPUImage filter for a numeric preset from 0 to 18; any other number throws
 * IllegalStateException. Most presets return a GPUImageFilterGroup whose filters run in list
 * order, so each step works on the previous step's output. Blend steps take a mipmap image as
 * their second input, decoded through the app context held by StickerContext, which must be set
 * first. Presets 16 and 17 instead decode a lookup table through the context argument.
 */
package com.l99.stickers.effects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.l99.stickers.R;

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
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class FilterFactory {

    public static GPUImageFilter createFilter(Context context, int whichFilter) {
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        PointF center = new PointF();
        center.x = 0.5f;
        center.y = 0.5f;
        switch(whichFilter) {
            case 0://基本对比度
                // Returns the contrast filter alone rather than a one-item group.
                return new GPUImageContrastFilter(1);
            case 1://冷灰
                filters.clear();
                // Exposure is lowered slightly before contrast is raised and saturation cut to
                // about 70 percent; brightness then lifts the result.
                filters.add(new GPUImageExposureFilter(-0.078f));
                filters.add(new GPUImageContrastFilter(1.5317f));
                filters.add(new GPUImageSaturationFilter(0.6976f));
                filters.add(new GPUImageBrightnessFilter(0.1951f));
                return new GPUImageFilterGroup(filters);
            case 2://大片

                filters.clear();
                filters.add(new GPUImageContrastFilter(2.0f));
                filters.add(new GPUImageSaturationFilter(1.0f));
                filters.add(new GPUImageBrightnessFilter(0.068f));
                // The gray_marsk image is mixed in as the second input after the color steps, so
                // those steps change only the photo and not the mask.
                filters.add(createBlendFilter(StickerContext.getInstance().getAppContext(), GPUImageNormalBlendFilter.class));
                return new GPUImageFilterGroup(filters);
            case 3://复古
                filters.clear();
                filters.add(new GPUImageSaturationFilter(0.67509f));
                filters.add(new GPUImageContrastFilter(1.111913f));
                filters.add(new GPUImageBrightnessFilter(0.039711f));

                // Only the shadows are set; highlights keep the filter's default.
                GPUImageHighlightShadowFilter shadowFilter = new GPUImageHighlightShadowFilter();
                shadowFilter.setShadows(0.29512194f);
                filters.add(shadowFilter);
                filters.add(createBlendFilter(StickerContext.getInstance().getAppContext(), GPUImageNormalBlendFilter.class));
                return new GPUImageFilterGroup(filters);
            case 4://唯美,复古
                filters.clear();
                filters.add(new GPUImageExposureFilter(-0.1951f));
                filters.add(new GPUImageContrastFilter(1.0048f));
                filters.add(new GPUImageBrightnessFilter(0.1171f));
                // Same mask as the other presets, but blended with soft light.
                filters.add(createBlendFilter(StickerContext.getInstance().getAppContext(), GPUImageSoftLightBlendFilter.class));
                return new GPUImageFilterGroup(filters);
            case 5://暖黄
                filters.clear();
                filters.add(new GPUImageBrightnessFilter(-0.101083f));
                // Grayscale comes before the blue boost, so the RGB step tints a gray image
                // instead of shifting the original colors; contrast, gamma and sepia then work on
                // that tinted gray.
                filters.add(new GPUImageGrayscaleFilter());

                GPUImageRGBFilter rgbFilter = new GPUImageRGBFilter();
                rgbFilter.setBlue(1.176895f);
                filters.add(rgbFilter);

                filters.add(new GPUImageContrastFilter(1.66787f));
                filters.add(new GPUImageGammaFilter(0.703971f));
                filters.add(new GPUImageSepiaFilter(0.519856f));
                return new GPUImageFilterGroup(filters);
            case 6://黑白
                filters.clear();
                filters.add(new GPUImageSaturationFilter(0.80487806f));
                filters.add(new GPUImageContrastFilter(1.3560976f));
                filters.add(new GPUImageBrightnessFilter(0.05853653f));
                return new GPUImageFilterGroup(filters);
            case 7://冷色
                filters.clear();

                GPUImageRGBFilter coolRgbFilter = new GPUImageRGBFilter();
                // The RGB filter multiplies channels: red by about 1.16 and blue by about 1.39,
                // with green untouched.
                coolRgbFilter.setRed(1.1560975f);
                coolRgbFilter.setBlue(1.3902439f);

                filters.add(coolRgbFilter);

                return new GPUImageFilterGroup(filters);

            case 8://抽象
                filters.clear();
                // Brightness 0 adds nothing to the pixels, so this group passes the image through
                // unchanged.
                filters.add(new GPUImageBrightnessFilter(0.0f));
                return new GPUImageFilterGroup(filters);
            case 9://欧美

                filters.clear();
                filters.add(new GPUImageContrastFilter(1.285199f));
                filters.add(new GPUImageSaturationFilter(1.364621f));
                // Sepia runs after saturation is raised to about 1.36, so part of the boosted
                // color is pulled toward sepia at weight 0.63.
                filters.add(new GPUImageSepiaFilter(0.629964f));
                return new GPUImageFilterGroup(filters);
            case 10://白日梦

                filters.clear();
                filters.add(new GPUImageExposureFilter(-0.3122f));
                filters.add(new GPUImageSaturationFilter(1.2049f));
                filters.add(new GPUImageBrightnessFilter(0.039f));
                // Both blend steps decode gray_marsk separately; the overlay blend works on the
                // output of the normal blend.
                filters.add(createBlendFilter(StickerContext.getInstance().getAppContext(), GPUImageNormalBlendFilter.class));
                filters.add(createBlendFilter(StickerContext.getInstance().getAppContext(), GPUImageOverlayBlendFilter.class));
                return new GPUImageFilterGroup(filters);
            case 11: //浮雕
                filters.clear();
                filters.add(new GPUImageEmbossFilter(1.7073171f));
                return new GPUImageFilterGroup(filters);
            case 12://彩铅+素描
                filters.clear();
                // Because grayscale follows and discards hue, this blue boost survives only as a
                // small change in gray levels; the screen blend then lightens the result with the
                // bg_sketch image.
                GPUImageRGBFilter blueRGBFilter = new GPUImageRGBFilter();
                blueRGBFilter.setBlue(1.0293f);
                filters.add(blueRGBFilter);
                filters.add(new GPUImageGrayscaleFilter());
                filters.add(createBlendFilterWithMask(StickerContext.getInstance().getAppContext(), GPUImageScreenBlendFilter.class, R.mipmap.bg_sketch));
                return new GPUImageFilterGroup(filters);
            case 13://黑白底片

                filters.clear();
                // Blending comes first here, so the mask is inverted and grayed along with the
                // photo.
                filters.add(createBlendFilter(StickerContext.getInstance().getAppContext(), GPUImageNormalBlendFilter.class));
                filters.add(new GPUImageColorInvertFilter());
                filters.add(new GPUImageGrayscaleFilter());
                return new GPUImageFilterGroup(filters);

            case 14://梦幻

                filters.clear();
                // Hue is rotated by about 87 degrees before sepia and doubled saturation are
                // applied.
                filters.add(new GPUImageHueFilter(86.92683f));
                filters.add(new GPUImageSepiaFilter(0.40243903f));
                filters.add(new GPUImageSaturationFilter(2f));
                return new GPUImageFilterGroup(filters);
            case 15:// 泡泡水粉

                filters.clear();

                // Constructor order is red, green, blue: red drops to about 0.17 while green and
                // blue rise to about 1.37.
                filters.add(new GPUImageRGBFilter(0.16585366f, 1.3609756f, 1.3756098f));
                filters.add(createBlendFilter(StickerContext.getInstance().getAppContext(), GPUImageNormalBlendFilter.class));
                return new GPUImageFilterGroup(filters);
            case 16:
                // A lookup filter remaps every color through the table image, here decoded with
                // the context argument rather than StickerContext.
                GPUImageLookupFilter inkwellFilter = new GPUImageLookupFilter();
                inkwellFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.inkwell));
                return inkwellFilter;
            case 17:
                // Same lookup approach with the valencia table.
                GPUImageLookupFilter valenciaFilter = new GPUImageLookupFilter();
                valenciaFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.valencia));
                return valenciaFilter;
            case 18:
                filters.clear();
                filters.add(new GPUImageSepiaFilter(0.6667f));
                GPUImageHazeFilter hazeFilter = new GPUImageHazeFilter();
                hazeFilter.setDistance(-0.0974f);//-0.08 * 1.2175
                filters.add(hazeFilter);
                return new GPUImageFilterGroup(filters);

            default:
                // Callers must pass a preset from 0 to 18.
                throw new IllegalStateException("No filter of that type!");
        }

    }

    /**
     * Instantiates the blend class through its public no-argument constructor and sets gray_marsk
     * as its second input; any failure prints the trace and yields null.
     */
    private static GPUImageFilter createBlendFilter(Context context, Class<? extends GPUImageTwoInputFilter> filterClass) {
        try {
            GPUImageTwoInputFilter filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.gray_marsk));
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as createBlendFilter but with a caller-chosen mask resource; only preset 12 uses it.
     */
    private static GPUImageFilter createBlendFilterWithMask(Context context, Class<? extends GPUImageTwoInputFilter> filterClass, int maskRid){
        try {
            GPUImageTwoInputFilter filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), maskRid));
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

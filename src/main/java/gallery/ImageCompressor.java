/*
 * Produces compressed copies of picked images under a target path prefix. Each copy is named from
 * the first three characters of the user's guid, a hash of the source path and the current time,
 * and the source extension. On API 29 and higher, a single image named crop.jpg is only copied and
 * anything else goes through compressImagesToCache. Below API 29, each image is compressed with
 * Luban and copied directly. toArray turns the collected paths into an array, or null when there
 * are none.
 */
package gallery;

import android.os.Build;
import android.text.TextUtils;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.User;

import app.util.FileUtil;
import app.util.FileUtils;
import util.HashUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import top.zibin.luban.Luban;

public final class ImageCompressor {

    /**
     * 压缩图片并拷贝至目标路径
     *
     * @param biz    目标路径前缀
     * @param images 要压缩的图片路径
     * **/
    public static String[] compressImages(User user, String biz, String[] images) {
        // Null or empty input gives null, not an empty array, matching what toArray does for an
        // empty list.
        if (images == null || images.length == 0) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The name check ignores case, so CROP.JPG also takes the copy-only path.
            if (images.length == 1 && !TextUtils.isEmpty(FileUtils.getFileName(images[0])) && FileUtils.getFileName(images[0]).equalsIgnoreCase("crop.jpg")) {
                // Needs a guid of at least three characters; otherwise substring(0, 3) throws.
                String guid = user.getGuid().substring(0, 3);
                String name = images[0];
                String uniqueKey = HashUtils.hash(name.substring(name.lastIndexOf("／") + 1) + System.currentTimeMillis());
                String orgType = images[0];
                // The extension starts at the last dot anywhere in the path; a path with no dot
                // makes substring throw.
                String fileName = guid + uniqueKey + orgType.substring(orgType.lastIndexOf("."));
                String targetImage = biz + fileName;
                FileUtil.copyFile(images[0], targetImage);
                return new String[]{targetImage};
            } else {
                return compressImagesToCache(user, biz, images);
            }

        } else {
            String[] result = null;
            List<String> imageList = new ArrayList<>();
            // One try wraps the whole loop, so the first failure stops the loop and only images
            // copied before it are returned, or null if none were.
            try {
                for (String image : images) {
                    String guid = user.getGuid().substring(0, 3);
                    String name = image.substring(image.lastIndexOf("／") + 1) + System.currentTimeMillis();
                    String uniqueKey = HashUtils.hash(name);


                    String orgType = image;
                    String fileName = guid + uniqueKey + orgType.substring(orgType.lastIndexOf("."));
                    String targetImage = biz + fileName;
                    // get() runs Luban synchronously; its first output file is the one copied to
                    // the target.
                    List<File> list = Luban.with(MoJiApplication.getInstance()).load(image)
                            .ignoreBy(1)
                            .putGear(1)
                            .get();
                    image = list.get(0).getPath();
                    FileUtil.copyFile(image, targetImage);
                    imageList.add(targetImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = toArray(imageList);
            return result;
        }

    }


    /**
     * 本地图片先压缩至本地临时文件夹，再拷贝至目标路径
     *
     * @param biz    目标路径前缀
     * @param images 要压缩的图片路径
     */
    public static String[] compressImagesToCache(User user, String biz, String[] images) {
        if (images == null || images.length == 0) {
            return null;
        }
        // Scratch directory under the app files dir; it is deleted once every image has been
        // copied, unless a cached path is returned in place of a target.
        String tmpPath = String.format("%s%s", MoJiApplication.getInstance().getFilesDir(), "/moji_image_compress/");
        File file = new File(tmpPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        List<String> cacheCompressImages = new ArrayList<String>();
        // First pass: each image is compressed to a random .jpg in the scratch directory, then
        // copied to a second random name with that file's extension, and only the second path is
        // passed on.
        for (String image : images) {
            String cacheImagePath = tmpPath + UUID.randomUUID().toString() + ".jpg";
            FileUtil.compressFile(MoJiApplication.getInstance(), image, cacheImagePath);
            image = tmpPath + UUID.randomUUID().toString() + "." + FileUtil.getExtension(cacheImagePath);
            FileUtil.copyFile(cacheImagePath, image);
            cacheCompressImages.add(tmpPath + FileUtils.getFileName(image));
        }
        //拷贝图片文件至目标文件夹
        List<String> imageList = new ArrayList<>();
        boolean keepCache = false;
        // Second pass: each cached copy is compressed again with Luban and copied to biz plus the
        // generated name. A failing image is returned as its cached path rather than dropped, so
        // the output has one entry per input.
        for (String image : cacheCompressImages) {
            try {
                String guid = user.getGuid().substring(0, 3);
                String name = image.substring(image.lastIndexOf("／") + 1) + System.currentTimeMillis();
                String uniqueKey = HashUtils.hash(name);
                String orgType = image;
                String fileName = guid + uniqueKey + orgType.substring(orgType.lastIndexOf("."));
                String targetImage = biz + fileName;
                List<File> list = Luban.with(MoJiApplication.getInstance()).load(image)
                        .ignoreBy(1)
                        .putGear(1)
                        .get();
                String compressedPath = list.get(0).getPath();
                FileUtil.copyFile(compressedPath, targetImage);
                imageList.add(targetImage);
            } catch (Exception e) {
                e.printStackTrace();
                imageList.add(image);
                keepCache = true;
            }
        }
        // Runs only after both loops; kept while a returned path still points into it.
        if (!keepCache) {
            FileUtil.deleteDir(tmpPath);
        }
        return toArray(imageList);
    }


    /**
     * Simplified abstraction to build an array from a {@link List}
     * instance.
     *
     * @param list the list to convert.
     * @return the array representation of the value list;
     * {@code null} if the array list is empty or {@code null}.
     */
    public static String[] toArray(List<String> list) {
        if (list == null) {
            return null;
        }
        int size = list.size();
        if (size == 0) {
            return null;
        }
        String[] array = new String[size];
        int index = 0;
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            array[index++] = iterator.next();
        }
        return array;
    }

}

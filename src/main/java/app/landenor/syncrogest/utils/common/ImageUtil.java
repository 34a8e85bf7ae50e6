package app.landenor.syncrogest.utils.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

public class ImageUtil {

    /**
     * Creare un'immagine per una firma elettronica.
     *
     * @param bitmap immagine di partenza
     * @return immagine modificata
     */
    public static Bitmap createSignatureBitmap(Bitmap bitmap){
        // The output is always 600x400 with 50-pixel margins. The trimmed signature is fitted into
        // 500x300 and centred on white, so a 500x250 result is drawn at (50, 75).
        int dst_width = 600;
        int dst_height = 400;

        int margin_width = 50;
        int margin_height = 50;

        bitmap = cropBitmap(bitmap);
        bitmap = getResizedBitmap(bitmap, dst_width - margin_width * 2, dst_height - margin_height * 2);
        Bitmap mutableBitmap = Bitmap.createBitmap(dst_width, dst_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawARGB(255, 255, 255, 255);
        canvas.drawBitmap(bitmap, (dst_width - bitmap.getWidth()) / 2, (dst_height - bitmap.getHeight()) / 2, null);
        return mutableBitmap;
    }

    /**
     * Ritaglare l'immagine.
     *
     * @param bitmap immagine da ritagliare
     * @return l'immagine ritagliata
     */
    public static Bitmap cropBitmap(Bitmap bitmap){
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // -1 is opaque white as an ARGB int. Every other pixel, including transparent ones, counts
        // as ink and widens the bounding box.
        int empty_color = -1;

        int startX = Integer.MAX_VALUE, startY = Integer.MAX_VALUE;
        int endX = Integer.MIN_VALUE, endY = Integer.MIN_VALUE;

        for(int y = 0; y < h; y++){
            for(int x = 0; x < w; x++){
                if(bitmap.getPixel(x, y) != empty_color){
                    if(x < startX)
                        startX = x;
                    if(x > endX)
                        endX = x;
                    if(y < startY)
                        startY = y;
                    if(y > endY)
                        endY = y;
                }
            }
        }
        if(endX < startX)
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return Bitmap.createBitmap(bitmap, startX, startY, endX-startX+1, endY-startY+1).copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Ridimensionare l'immagine.
     *
     * @param bitmap    immagine che viene ridimensionata
     * @param newWidth  nuovo width
     * @param newHeight nuovo height
     * @return l'immagine ridimensionata
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Scaling is uniform, using whichever ratio keeps both sides within bounds: fitting
        // 1000x500 into 500x300 uses 0.5 and gives 500x250.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // Create a matrix for the manipulation
        Matrix matrix = new Matrix();

        //Resize the bitmap to fit the matrix
        if(((float)height) * scaleWidth <= newHeight)
            matrix.postScale(scaleWidth, scaleWidth);
        else if(((float) width) * scaleHeight <= newWidth)
            matrix.postScale(scaleHeight, scaleHeight);

        // Create the scaled bitmap and a mutable ARGB_8888 copy of it
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        resizedBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        return resizedBitmap;
    }

    /**
     * Ottenere la thumbnail da un immagine in memoria.
     *
     * @param bitmap bitmap
     * @return la thumbnail da un'immagine in memoria.
     */
    public static Bitmap getThumbnail(Bitmap bitmap){
        // This centre-crops to a square of the shorter side without scaling down: 800x600 gives
        // 600x600.
        if(bitmap.getWidth() >= bitmap.getHeight()){
            bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                    bitmap.getHeight(),
                    bitmap.getHeight());
        }else{
            bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                    bitmap.getWidth(),
                    bitmap.getWidth());
        }
        return bitmap;
    }
}

package com.amazon.tv.util;

public final class ImageURLHelper {
    private static final String TAG = ImageURLHelper.class.getSimpleName();

    private static int sDefaultMaxWidth;

    private static int sDefaultMaxHeight;

    private static String sDefaultDimensionInstruction;

    private static String sDefaultDimensionInstructionWithTransparency;

    /**
     * Process the given URL to insert a request for an image scaled to fit the given height.
     * 
     * @param url an image URL
     * @param height maximum height in pixels
     * @return processed URL
     */
    public static String insertDimensionsForHeight(String url, int height) {
        // Use default width (regardless of what imageHeight might request)
        int width = sDefaultMaxWidth;
        // Checked before any instruction is inserted. It matches ".png" anywhere in the URL.
        boolean isPng = url.contains(".png");

        // If its a PNG without an _FM instruction, request a transparent PNG.
        if (isPng && !url.contains("_FM")) {
            // Inserted first so the dimension instruction chains after it: abc.png becomes
            // abc._FMPNG_.png, then abc._FMPNG_SX300_SY400_.png.
            url = insertProcessingInstruction(url, "FMPNG_");
        }

        // Use the precomputed instruction for the default dimensions.
        String instruction;
        // width is always the default here, so only the height decides whether the precomputed
        // strings are used.
        if (width == sDefaultMaxWidth && height == sDefaultMaxHeight) {
            instruction = isPng ? sDefaultDimensionInstructionWithTransparency : sDefaultDimensionInstruction;
        }
        else {
            instruction = getDimensionInstruction(width, height, isPng);
        }

        url = insertProcessingInstruction(url, instruction);

        return url;
    }

    /**
     * Insert the given processing instruction before the file extension of the image URL.
     * 
     * @param originalUrl the URL to add the instruction to
     * @param processInstruction the instruction to apply
     * @return the new image URL with the instruction
     */
    public static String insertProcessingInstruction(String originalUrl, String processInstruction) {
        String url = originalUrl;

        final int httpIndex = url.indexOf("://");
        final int httpLength = 3;

        // Check if it's a .com image url
        final String amazonUrl = "amazon.com";
        final String imdbUrl = "imdb.com";

        // Marks the end of the host: the first '/' after "://". A domain counts only if it starts
        // before this index, so one that appears only in the path is ignored. With no such '/',
        // nothing matches and the URL is returned unchanged.
        int legitHttpIndex = url.indexOf('/', httpIndex + httpLength);
        int aindex = url.indexOf(amazonUrl);
        int iindex = url.indexOf(imdbUrl);

        // Only modify URLs whose host contains one of the known domains
        if (aindex >= 0 && aindex < legitHttpIndex || iindex >= 0 && iindex < legitHttpIndex) {
            // Where the file extension is
            int lastSlash = url.lastIndexOf('/');
            int fileExt = url.lastIndexOf(".");

            // File extension exists
            if (fileExt > lastSlash) {
                StringBuilder builder = new StringBuilder(url.length() + processInstruction.length() + 2);

                builder.append(url, 0, fileExt);

                // If there is no prior instruction, we need to start the processing instructions
                if (!url.contains("._")) {
                    builder.append('.').append('_');
                }

                builder.append(processInstruction).append(url, fileExt, url.length());
                url = builder.toString();
            }
        }

        return url;
    }

    /**
     * Get the instruction that provides for maximum dimension scale adjustment of an image URL
     * 
     * @param maxWidth the maximum pixel width
     * @param maxHeight the maximum pixel height
     * @param imageMayBeTransparent whether the image may be transparent
     * @return the instruction string
     */
    public static String getDimensionInstruction(int maxWidth, int maxHeight, boolean imageMayBeTransparent) {
        // Check if we are within the range.
        if (maxWidth > 2048 || maxWidth < 0
                || maxHeight > 2048 || maxHeight < 0) {
            throw new RuntimeException("Invalid image dimensions supplied for url.");
        }
        // "SX" + maxWidth + "_" + aspectRatio + maxHeight + "_"
        final String maxWidthStr = Integer.toString(maxWidth);
        final String maxHeightStr = Integer.toString(maxHeight);
        final String maintainAspectCommand = imageMayBeTransparent ? "SY" : "UY";

        // Exact length of "SX" + width + "_" + command + height + "_"; for 300 by 400 that is 12.
        StringBuilder dimensionsInstructionBuilder = new StringBuilder(maxWidthStr.length() + 2 + 1 + maintainAspectCommand.length() + maxHeightStr.length() + 1);

        // For 300 by 400 this gives "SX300_UY400_", or "SX300_SY400_" when the image may be
        // transparent.
        dimensionsInstructionBuilder.append("SX").append(maxWidthStr).append("_").append(maintainAspectCommand).append(maxHeightStr).append("_");

        return dimensionsInstructionBuilder.toString();
    }

    private static ImageURLHelper sInstance = null;

    private ImageURLHelper() {

    }

}

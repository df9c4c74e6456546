/*
 * Implements the watermark API. composeImage overlays supplied watermark bytes on a base image.
 * composeText first renders the text into a PNG as wide as the final tile, then runs the same
 * image composition. Both image calls run on the calling thread and report every result or
 * Throwable through ResultBridge to the callback. composeVideo and cancel forward to the
 * VideoComposer this instance owns, and video replies come later through the success and error
 * lambdas.
 */
package watermark;

import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.tttocklll.watermark_kit.FlutterError;

import io.flutter.plugin.common.BinaryMessenger;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import video.VideoComposer;

public final class WatermarkApiImpl implements WatermarkApi {

    /**
     * The context is also handed to the VideoComposer built in the constructor.
     */
    @NonNull
    public final Context context;

    @NonNull
    public final BinaryMessenger messenger;

    @NonNull
    public final VideoComposer videoComposer;

    public WatermarkApiImpl(
            @NonNull Context context,
            @NonNull BinaryMessenger messenger
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        this.context = context;
        this.messenger = messenger;
        // There is one composer per instance, so cancel only reaches tasks started through this
        // same composer.
        this.videoComposer = new VideoComposer(context);
    }

    @Override
    public void composeVideo(
            @NonNull ComposeVideoRequest request,
            @NonNull Function1<? super Result<ComposeVideoResult>, Unit> callback
    ) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // A new WatermarkCallbacks is made for each video request, on the same messenger, with an
        // empty suffix string.
        WatermarkCallbacks callbacks = new WatermarkCallbacks(messenger, "");
        // The success lambda passes the result on unchanged. The error lambda turns the composer's
        // code and message into a FlutterError.
        videoComposer.compose(request, callbacks, res -> replySuccess(callback, res), (code, msg) -> replyError(callback, code, msg));
    }

    @Override
    public void cancel(@NonNull String taskId) {
        Intrinsics.checkNotNullParameter(taskId, "taskId");
        // The task id goes unchanged to the composer, which is the one that started the video
        // tasks of this instance.
        videoComposer.cancel(taskId);
    }

    @Override
    public void composeText(
            @NonNull ComposeTextRequest request,
            @NonNull Function1<? super Result<ComposeImageResult>, Unit> callback
    ) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(callback, "callback");
        try {
            // The text is rendered at the final width, at least one pixel wide.
            int tileWidth = Math.max((int) (request.getWidthPercent() * imageWidth(request.getBaseImage())), 1);
            // For example, widthPercent 0.25 on a base 2000 px wide gives tileWidth 500. If the
            // base's bounds cannot be read, the width 1024 is used instead, which gives 256.
            byte[] watermarkPng = TextRenderer.INSTANCE.renderPng(
                    request.getText(),
                    request.getTextStyle().getFontSizePt(),
                    tileWidth,
                    (int) request.getTextStyle().getColorArgb(),
                    request.getTextStyle().getBackgroundColor()
            );
            // The rendered PNG already has the target width, so scaling it to the same fraction
            // of the base width keeps its size.
            ImageComposer.Output result = ImageComposer.INSTANCE.compose(
                    request.getBaseImage(),
                    watermarkPng,
                    request.getAnchor(),
                    request.getMargin(),
                    request.getMarginUnit(),
                    request.getOffsetX(),
                    request.getOffsetY(),
                    request.getOffsetUnit(),
                    request.getWidthPercent(),
                    request.getStyle().getOpacity(),
                    request.getFormat(),
                    request.getQuality()
            );
            // The reply carries the encoded bytes and the output size from ImageComposer.
            ResultBridge.success((Function1) callback, new ComposeImageResult(
                    result.getImageBytes(),
                    result.getWidth(),
                    result.getHeight()
            ));
        } catch (Throwable e) {
            // Any Throwable from rendering or composing, errors included, goes to the callback as
            // a failure rather than propagating to the caller.
            ResultBridge.failure((Function1) callback, e);
        }
    }

    @Override
    public void composeImage(
            @NonNull ComposeImageRequest request,
            @NonNull Function1<? super Result<ComposeImageResult>, Unit> callback
    ) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(callback, "callback");
        try {
            // Unlike composeText, the watermark bytes come straight from the request, and opacity
            // is read from the request itself rather than from a style object.
            ImageComposer.Output result = ImageComposer.INSTANCE.compose(
                    request.getBaseImage(),
                    request.getWatermarkImage(),
                    request.getAnchor(),
                    request.getMargin(),
                    request.getMarginUnit(),
                    request.getOffsetX(),
                    request.getOffsetY(),
                    request.getOffsetUnit(),
                    request.getWidthPercent(),
                    request.getOpacity(),
                    request.getFormat(),
                    request.getQuality()
            );
            ResultBridge.success((Function1) callback, new ComposeImageResult(
                    result.getImageBytes(),
                    result.getWidth(),
                    result.getHeight()
            ));
        } catch (Throwable e) {
            ResultBridge.failure((Function1) callback, e);
        }
    }

    // Decodes only the image bounds; falls back to 1024 when the width is unknown.
    public final double imageWidth(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight, so no pixel memory is allocated.
        // If the bytes cannot be decoded, outWidth is not positive and 1024 is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return options.outWidth > 0 ? options.outWidth : 1024;
    }

    /**
     * Adapts the composer's success callback into a ResultBridge success. It returns Unit so that
     * it can serve as the body of a Kotlin function type.
     */
    public static final Unit replySuccess(
            Function1 callback,
            ComposeVideoResult res
    ) {
        Intrinsics.checkNotNullParameter(res, "res");
        ResultBridge.success(callback, res);
        return Unit.INSTANCE;
    }

    /**
     * Wraps the composer's error code and message in a FlutterError with null details before
     * reporting it as a failure.
     */
    public static final Unit replyError(
            Function1 callback,
            String code,
            String msg
    ) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(msg, "msg");
        ResultBridge.failure(callback, new FlutterError(code, msg, null));
        return Unit.INSTANCE;
    }
}

/*
 * Flutter plugin entry point. On attach it keeps the application context and opens the
 * "watermark_kit" method channel, which answers only getPlatformVersion. It also registers a
 * WatermarkApiImpl on the same messenger. On detach it removes both handlers, so
 * onAttachedToEngine must run first, because that is the only place the channel is set.
 */
package watermark;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class WatermarkKitPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel;

    public Context appContext;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");

        this.appContext = binding.getApplicationContext();

        BinaryMessenger messenger = binding.getBinaryMessenger();
        this.channel = new MethodChannel(messenger, "watermark_kit");
        this.channel.setMethodCallHandler(this);

        Context context = this.appContext;
        // The check throws if the binding gave no application context, before any API object is
        // built with it.
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
        }
        // Registers the API on the default channel suffix.
        WatermarkApi.Companion.setUp(
                binding.getBinaryMessenger(),
                new WatermarkApiImpl(context, binding.getBinaryMessenger())
        );

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel ch = this.channel;
        // Detaching before attaching leaves channel null, and this throws an
        // uninitialized-property exception.
        if (ch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
        }
        ch.setMethodCallHandler(null);
        // Passing null as the API clears the handlers that setUp registered on this messenger.
        WatermarkApi.Companion.setUp(binding.getBinaryMessenger(), null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        if (Intrinsics.areEqual(call.method, "getPlatformVersion")) {
            // The reply is "Android " followed by the OS release string.
            result.success("Android " + Build.VERSION.RELEASE);
        } else {
            // Any other method name is answered as not implemented.
            result.notImplemented();
        }
    }
}

/*
 * Background job with three modes chosen by kind. Mode 0 opens an RFCOMM socket to a Bluetooth
 * device by address, writes the bytes, closes everything and reports the outcome to the Flutter
 * result on the UI thread through ResultReporter. Mode 1 forwards an error code, message and
 * details to the error method of the result held by the context. Any other kind writes PDF bytes
 * to a temp file and renders each chosen page to an ARGB bitmap at the given scale. It posts each
 * page's pixels, then one final status, to the main looper.
 */
package app.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import in.cytatro.khatacopilot.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import y2.e_2;
import y2.g_2;

public final class PrintTask implements Runnable {
    // 0 sends raw bytes to a Bluetooth printer, 1 reports an error, 2 rasterizes a PDF.
    public final int kind;
    public final Object context;
    public final Serializable data;
    public final Serializable object;
    public final Object runnable;

    /**
     * Used for modes 0 and 1; the fields are untyped, so each mode casts them back. In mode 0,
     * context is the activity, object is the address, data is the bytes and runnable is the
     * MethodChannel.Result.
     */
    public PrintTask(Object context, String object, Serializable data, Object runnable, int kind) {
        this.kind = kind;
        this.context = context;
        this.object = object;
        this.data = data;
        this.runnable = runnable;
    }

    /**
     * Mode 2 constructor: pages lists zero-based page indices to render, or is null for all pages;
     * scale multiplies each page size in points.
     */
    public PrintTask(g_2 job, byte[] bytes, ArrayList pages, Double scale) {
        this.kind = 2;
        this.context = job;
        this.data = bytes;
        this.object = pages;
        this.runnable = scale;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                String address = (String) this.object;
                byte[] bytes = (byte[]) this.data;
                MainActivity activity = (MainActivity) this.context;
                boolean success = false;
                BluetoothSocket socket = null;
                OutputStream stream = null;
                try {
                    Object systemService = activity.getSystemService("bluetooth");
                    // getSystemService may return null or another type, so the cast is guarded and
                    // the default adapter is the fallback.
                    BluetoothManager manager = systemService instanceof BluetoothManager ? (BluetoothManager) systemService : null;
                    BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
                    if (adapter == null) {
                        adapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    // With no adapter at all nothing is sent and success stays false, so the
                    // caller gets PRINT_FAILED.
                    if (adapter != null) {
                        socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(activity.serialPortUuid);
                        // Discovery is cancelled before connecting because an active scan slows
                        // down an RFCOMM connection.
                        adapter.cancelDiscovery();
                        socket.connect();
                        stream = socket.getOutputStream();
                        stream.write(bytes);
                        stream.flush();
                        // Short pause before the connection is closed.
                        Thread.sleep(250L);
                        success = true;
                    }
                } catch (Exception e) {
                    // Any failure, such as an unknown address, a refused connection or an
                    // interrupted sleep, is only logged and leaves success false.
                    e.printStackTrace();
                } finally {
                    // Closing happens in finally so a failed write still releases the stream and
                    // socket; close errors are ignored because the outcome is already decided.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Throwable ignored) {
                        }
                    }
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Throwable ignored) {
                        }
                    }
                }
                // Posted to the UI thread because the Flutter result must be answered on the
                // platform thread, not on this worker.
                activity.runOnUiThread(new ResultReporter(success, (MethodChannel.Result) this.runnable, address));
                return;
            }
            case 1:
                ((u0.a_2) this.context).b.error((String) this.object, (String) this.data, this.runnable);
                return;
            default: {
                byte[] bytes = (byte[]) this.data;
                Double scale = (Double) this.runnable;
                g_2 job = (g_2) this.context;
                String error = null;
                try {
                    // The PDF goes through a file because PdfRenderer needs a seekable file
                    // descriptor, not a byte array.
                    File file = File.createTempFile("printing", null, job.a.getCacheDir());
                    FileOutputStream output = new FileOutputStream(file);
                    output.write(bytes);
                    output.close();
                    FileInputStream input = new FileInputStream(file);
                    ParcelFileDescriptor descriptor = ParcelFileDescriptor.dup(input.getFD());
                    PdfRenderer renderer = new PdfRenderer(descriptor);
                    // Deleting right after opening is possible because the open descriptors keep
                    // the data readable; only the directory entry goes away.
                    if (!file.delete()) {
                        Log.e("PDF", "Unable to delete temporary file");
                    }
                    ArrayList pages = (ArrayList) this.object;
                    // Example: pages [2, 0] renders the third page, then the first; null renders
                    // every page in order.
                    int count = pages != null ? pages.size() : renderer.getPageCount();
                    for (int index = 0; index < count; index++) {
                        PdfRenderer.Page page = renderer.openPage(pages == null ? index
                                : ((Integer) pages.get(index)).intValue());
                        // Example: a 595 by 842 point page at scale 2.0 gives a 1190 by 1684
                        // bitmap; the int cast drops any fraction.
                        int width = (int) (page.getWidth() * scale);
                        int height = (int) (page.getHeight() * scale);
                        Matrix matrix = new Matrix();
                        matrix.setScale(scale.floatValue(), scale.floatValue());
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        page.close();
                        // ARGB_8888 uses four bytes per pixel, so the buffer fits the bitmap
                        // exactly: 1190 * 4 * 1684 = 8,015,840 bytes.
                        ByteBuffer buffer = ByteBuffer.allocate(width * 4 * height);
                        bitmap.copyPixelsToBuffer(buffer);
                        bitmap.recycle();
                        // Each page is posted as soon as it is rendered, so pages reach the main
                        // thread one by one in order, before the final status.
                        new Handler(Looper.getMainLooper()).post(new y2.d_2(job, buffer, width, height));
                    }
                    renderer.close();
                    input.close();
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                // Sent after all pages. A null error means every page was delivered. An
                // unreadable file, a page index past the end or a zero-size page gives the error.
                new Handler(Looper.getMainLooper()).post(new e_2(job, error, 0));
                return;
            }
        }
    }
}

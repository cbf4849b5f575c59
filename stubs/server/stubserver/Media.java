// Stand-in for the app's back-end server, which cannot be had: the files it serves, made here from
// the state: the update package that the version reply names (a small zip), the materials' audio
// (a short WAV tone), their lyrics (.lrc from the lines in data.json), pictures (a plain PNG) and
// the pictures uploaded by the app; and the H5 pages that the app opens in its web view.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.State.str;

class Media {

    static final int RATE = 8000;

    /** Fills out[0] with the file at the given path under /files/ and returns its type, or null. */
    static String file(State s, String path, byte[][] out) throws IOException {
        if (path.startsWith("apk/") && path.endsWith(".apk")) {
            String code = path.substring("apk/qinziparent-".length(), path.length() - ".apk".length());
            for (JsonElement e : s.data.getAsJsonArray("versions")) {
                if (str(e.getAsJsonObject(), "versionCode").equals(code)) {
                    out[0] = apk(e.getAsJsonObject());
                    return "application/vnd.android.package-archive";
                }
            }
            return null;
        }
        if (path.startsWith("audio/") && path.endsWith(".wav")) {
            JsonObject m = s.materials.get(path.substring(6, path.length() - 4));
            if (m == null || m.get("type").getAsInt() != 1) return null;
            out[0] = wav(m.get("seconds").getAsInt(), m.has("tone") ? m.get("tone").getAsInt() : 440);
            return "audio/wav";
        }
        if (path.startsWith("lrc/") && path.endsWith(".lrc")) {
            JsonObject m = s.materials.get(path.substring(4, path.length() - 4));
            if (m == null || !m.has("lyrics")) return null;
            out[0] = lrc(m).getBytes(StandardCharsets.UTF_8);
            return "text/plain; charset=UTF-8";
        }
        if (path.startsWith("img/") && path.endsWith(".png")) {
            out[0] = png(path.substring(4, path.length() - 4));
            return "image/png";
        }
        if (path.startsWith("upload/")) {
            out[0] = s.uploads.get(path.substring(7));
            return out[0] == null ? null : "image/jpeg";
        }
        return null;
    }

    /** The update package: a zip holding a note of its version (not an installable apk). */
    static byte[] apk(JsonObject version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionCode=" + str(version, "versionCode") + "\nversionName=" + str(version, "versionName")
                    + "\n" + str(version, "remark") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static int wavSize(int seconds) {
        return 44 + seconds * RATE * 2;
    }

    /** A mono 16-bit PCM WAV: a sine tone with a short fade in and out. */
    static byte[] wav(int seconds, int hz) {
        int samples = seconds * RATE;
        ByteBuffer b = ByteBuffer.allocate(wavSize(seconds)).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - i) / (RATE * 0.05));
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / RATE) * 8000 * fade));
        }
        return b.array();
    }

    /** Lyrics: the material's lines spread evenly over its length, "[mm:ss.xx]line". */
    static String lrc(JsonObject m) {
        StringBuilder sb = new StringBuilder();
        sb.append("[ti:").append(str(m, "name")).append("]\n");
        int n = m.getAsJsonArray("lyrics").size();
        double step = (double) m.get("seconds").getAsInt() / Math.max(1, n);
        int i = 0;
        for (JsonElement line : m.getAsJsonArray("lyrics")) {
            double t = i++ * step;
            sb.append(String.format("[%02d:%05.2f]", (int) t / 60, t % 60)).append(line.getAsString()).append('\n');
        }
        return sb.toString();
    }

    /** A plain picture whose colour follows its name: a 320x180 RGB PNG written by hand. */
    static byte[] png(String name) throws IOException {
        int w = 320, h = 180, hash = name.hashCode();
        int rgb = (160 + (hash & 0x5f)) << 16 | (160 + (hash >> 8 & 0x5f)) << 8 | (160 + (hash >> 16 & 0x5f));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // no filter
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** An H5 page (share pages, the parents' pages): it names the page it is and what it was asked. */
    static String page(BackendServer.Req r, String query) {
        String name = r.path.substring("/h5/".length());
        return "<html><head><meta charset=\"utf-8\"><title>亲子园</title></head><body><h3>亲子园</h3><p>页面："
                + escape(name.isEmpty() ? "首页" : name) + "</p>" + (query == null ? "" : "<p>参数：" + escape(query) + "</p>")
                + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

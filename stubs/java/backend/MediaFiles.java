// Stand-in for the app's backend and event service (see BackendServer): makes the files the data names, a small PNG for an image and a short WAV tone for a sound.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * 按路径生成文件内容：同一路径每次得到同样的字节，颜色和音高由路径决定。
 */
class MediaFiles {

	private static final int IMAGE_SIZE = 120;
	private static final int SAMPLE_RATE = 8000;

	/** 一张纯色 PNG（RGB，8 位） */
	static byte[] png(String path) {
		int hash = path.hashCode();
		// 颜色偏亮，避免一片黑
		int r = 96 + ((hash >>> 16) & 0x9f);
		int g = 96 + ((hash >>> 8) & 0x9f);
		int b = 96 + (hash & 0x9f);
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < IMAGE_SIZE; y++) {
				raw.write(0); // 每行的过滤方式：无
				for (int x = 0; x < IMAGE_SIZE; x++) {
					raw.write(r);
					raw.write(g);
					raw.write(b);
				}
			}
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
			deflater.write(raw.toByteArray());
			deflater.close();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(out);
			data.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(IMAGE_SIZE);
			h.writeInt(IMAGE_SIZE);
			h.writeByte(8); // 位深
			h.writeByte(2); // RGB
			h.writeByte(0);
			h.writeByte(0);
			h.writeByte(0);
			chunk(data, "IHDR", header.toByteArray());
			chunk(data, "IDAT", zipped.toByteArray());
			chunk(data, "IEND", new byte[0]);
			data.flush();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		byte[] typeBytes = type.getBytes("US-ASCII");
		out.writeInt(body.length);
		out.write(typeBytes);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(body);
		out.writeInt((int) crc.getValue());
	}

	/** seconds 秒的轻声单音 WAV（8 kHz，8 位，单声道） */
	static byte[] wav(String path, int seconds) {
		int samples = SAMPLE_RATE * seconds;
		double frequency = 220 + Math.abs(path.hashCode() % 440);
		byte[] out = new byte[44 + samples];
		writeAscii(out, 0, "RIFF");
		writeLe(out, 4, 36 + samples, 4);
		writeAscii(out, 8, "WAVE");
		writeAscii(out, 12, "fmt ");
		writeLe(out, 16, 16, 4);
		writeLe(out, 20, 1, 2); // PCM
		writeLe(out, 22, 1, 2); // 单声道
		writeLe(out, 24, SAMPLE_RATE, 4);
		writeLe(out, 28, SAMPLE_RATE, 4); // 每秒字节数
		writeLe(out, 32, 1, 2);
		writeLe(out, 34, 8, 2);
		writeAscii(out, 36, "data");
		writeLe(out, 40, samples, 4);
		for (int i = 0; i < samples; i++) {
			double v = Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE);
			out[44 + i] = (byte) (128 + (int) Math.round(v * 24));
		}
		return out;
	}

	private static void writeAscii(byte[] out, int at, String text) {
		for (int i = 0; i < text.length(); i++) {
			out[at + i] = (byte) text.charAt(i);
		}
	}

	private static void writeLe(byte[] out, int at, int value, int length) {
		for (int i = 0; i < length; i++) {
			out[at + i] = (byte) (value >>> (8 * i));
		}
	}
}

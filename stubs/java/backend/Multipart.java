// Stand-in for the app's backend and event service (see BackendServer): reads a multipart/form-data body into its fields and files.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * multipart/form-data 的各个部分。带 filename 的是文件，其余是表单字段。
 */
class Multipart {

	static class Part {
		String name = "";
		String filename;
		String contentType = "application/octet-stream";
		byte[] data;
	}

	/** contentType 里要有 boundary；不是 multipart 时返回空表 */
	static List<Part> parse(String contentType, byte[] body) {
		List<Part> parts = new ArrayList<Part>();
		String boundary = parameter(contentType, "boundary");
		if (boundary == null) {
			return parts;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			pos += delimiter.length;
			// "--" 在分隔符后面表示结束
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				break;
			}
			if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
				pos += 2;
			}
			int headerEnd = indexOf(body, new byte[] { '\r', '\n', '\r', '\n' }, pos);
			if (headerEnd < 0) {
				break;
			}
			int end = indexOf(body, nextDelimiter, headerEnd + 4);
			if (end < 0) {
				break;
			}
			Part part = new Part();
			String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
			for (String line : headers.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) continue;
				String key = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (key.equalsIgnoreCase("Content-Disposition")) {
					String name = parameter(value, "name");
					if (name != null) part.name = name;
					part.filename = parameter(value, "filename");
				} else if (key.equalsIgnoreCase("Content-Type")) {
					part.contentType = value;
				}
			}
			part.data = new byte[end - (headerEnd + 4)];
			System.arraycopy(body, headerEnd + 4, part.data, 0, part.data.length);
			parts.add(part);
			pos = end + 2; // 跳过 \r\n，回到下一个分隔符
		}
		return parts;
	}

	/** 头里 "; key=value" 或 "; key=\"value\"" 的值 */
	static String parameter(String header, String key) {
		if (header == null) {
			return null;
		}
		for (String piece : header.split(";")) {
			String p = piece.trim();
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String value = p.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] target, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
			for (int j = 0; j < target.length; j++) {
				if (data[i + j] != target[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}

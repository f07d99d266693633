/*
 * Closes a resource, ignoring null and swallowing any IOException that close throws.
 */
package cn.garnera.lib.io;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}

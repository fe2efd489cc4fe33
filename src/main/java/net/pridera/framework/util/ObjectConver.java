/*
 * Converts an object to bytes and back with standard Java serialization. The object graph must be
 * Serializable, and reading needs the same classes on the classpath.
 */
package net.pridera.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象与字节数组互转（Java 序列化）
 */
public class ObjectConver {

	public static byte[] ObjectToByte(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// Closing flushes the buffered stream into bos; without it toByteArray could miss the tail
		// of the data.
		oos.close();
		return bos.toByteArray();
	}

	public static Object ByteToObject(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			// Reads exactly one object; the caller casts it to the expected type.
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}

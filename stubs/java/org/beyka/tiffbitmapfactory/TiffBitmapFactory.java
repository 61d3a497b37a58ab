// Stand-in for TiffBitmapFactory (org.beyka.tiffbitmapfactory), a native (libtiff) library that
// Maven Central does not serve. Written in Java for the SDK's TIFF viewer: it reads the page
// count and page sizes of any TIFF, and decodes uncompressed pages (bilevel, 8-bit grey, 8-bit
// RGB/RGBA). Compressed pages throw DecodeTiffException, which the viewer reports.
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.beyka.tiffbitmapfactory.exceptions.CantOpenFileException;
import org.beyka.tiffbitmapfactory.exceptions.DecodeTiffException;
import org.beyka.tiffbitmapfactory.exceptions.NotEnoughtMemoryException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class TiffBitmapFactory {

	public static class Options {
		/** Page to decode, from 0. */
		public int inDirectoryNumber;
		/** Only fill the out fields, decode no pixels. */
		public boolean inJustDecodeBounds;
		public int outWidth;
		public int outHeight;
		public int outDirectoryCount;
	}

	private static final int TAG_WIDTH = 256, TAG_HEIGHT = 257, TAG_BITS = 258, TAG_COMPRESSION = 259,
			TAG_PHOTOMETRIC = 262, TAG_STRIP_OFFSETS = 273, TAG_SAMPLES = 277, TAG_ROWS_PER_STRIP = 278;

	/** The page options.inDirectoryNumber as a bitmap, or null with inJustDecodeBounds. */
	public static Bitmap decodeFile(File file, Options options) {
		if (file == null || !file.canRead()) {
			throw new CantOpenFileException("Can't open file " + file);
		}
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(file, "r");
			Reader r = new Reader(in);
			List<Long> pages = r.pageOffsets();
			options.outDirectoryCount = pages.size();
			if (options.inDirectoryNumber < 0 || options.inDirectoryNumber >= pages.size()) {
				throw new DecodeTiffException("No page " + options.inDirectoryNumber);
			}
			Page page = r.page(pages.get(options.inDirectoryNumber));
			options.outWidth = page.width;
			options.outHeight = page.height;
			if (options.inJustDecodeBounds) {
				return null;
			}
			return r.decode(page);
		} catch (IOException e) {
			throw new DecodeTiffException("Can't read TIFF: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			throw new NotEnoughtMemoryException("Not enough memory to decode " + file);
		} finally {
			if (in != null) try { in.close(); } catch (IOException ignored) { }
		}
	}

	private static class Page {
		int width, height, compression = 1, photometric = 1, samples = 1, bits = 1, rowsPerStrip = Integer.MAX_VALUE;
		long[] stripOffsets = new long[0];
	}

	private static class Reader {
		final RandomAccessFile in;
		boolean little;

		Reader(RandomAccessFile in) throws IOException {
			this.in = in;
			int order = in.readUnsignedShort();
			if (order == 0x4949) little = true;
			else if (order != 0x4D4D) throw new DecodeTiffException("Not a TIFF file");
			if (u16() != 42) throw new DecodeTiffException("Not a TIFF file");
		}

		int u16() throws IOException {
			int a = in.read(), b = in.read();
			if ((a | b) < 0) throw new IOException("unexpected end of file");
			return little ? (b << 8) | a : (a << 8) | b;
		}

		long u32() throws IOException {
			long a = u16(), b = u16();
			return little ? (b << 16) | a : (a << 16) | b;
		}

		List<Long> pageOffsets() throws IOException {
			in.seek(4);
			List<Long> pages = new ArrayList<Long>();
			long offset = u32();
			while (offset != 0 && pages.size() < 10000 && !pages.contains(offset)) {
				pages.add(offset);
				in.seek(offset);
				int entries = u16();
				in.seek(offset + 2 + entries * 12L);
				offset = u32();
			}
			return pages;
		}

		Page page(long offset) throws IOException {
			Page p = new Page();
			in.seek(offset);
			int entries = u16();
			for (int i = 0; i < entries; i++) {
				in.seek(offset + 2 + i * 12L);
				int tag = u16(), type = u16();
				long count = u32();
				long[] values = values(type, count);
				long first = values.length > 0 ? values[0] : 0;
				switch (tag) {
					case TAG_WIDTH: p.width = (int) first; break;
					case TAG_HEIGHT: p.height = (int) first; break;
					case TAG_BITS: p.bits = (int) first; break;
					case TAG_COMPRESSION: p.compression = (int) first; break;
					case TAG_PHOTOMETRIC: p.photometric = (int) first; break;
					case TAG_SAMPLES: p.samples = (int) first; break;
					case TAG_ROWS_PER_STRIP: p.rowsPerStrip = (int) Math.min(first, Integer.MAX_VALUE); break;
					case TAG_STRIP_OFFSETS: p.stripOffsets = values; break;
				}
			}
			if (p.width <= 0 || p.height <= 0) throw new DecodeTiffException("Bad page size");
			return p;
		}

		/** Values of a SHORT (3) or LONG (4) entry; the file pointer is just after the count. */
		long[] values(int type, long count) throws IOException {
			if ((type != 3 && type != 4) || count > 1 << 20) return new long[0];
			int size = type == 3 ? 2 : 4;
			if (count * size > 4) in.seek(u32());
			long[] v = new long[(int) count];
			for (int i = 0; i < count; i++) v[i] = type == 3 ? u16() : u32();
			return v;
		}

		/**
		 * Only strip-based pages in the formats tested below are drawn. Tiled pages fail with
		 * "Missing strip", and palette or 16-bit pages fail with "Unsupported TIFF pixel format",
		 * while the libtiff-based library decodes them.
		 */
		Bitmap decode(Page p) throws IOException {
			if (p.compression != 1) {
				throw new DecodeTiffException("Compressed TIFF pages (compression " + p.compression + ") can't be decoded here");
			}
			boolean grey = (p.photometric == 0 || p.photometric == 1) && p.samples == 1 && (p.bits == 1 || p.bits == 8);
			boolean rgb = p.photometric == 2 && p.bits == 8 && (p.samples == 3 || p.samples == 4);
			if (!grey && !rgb) {
				throw new DecodeTiffException("Unsupported TIFF pixel format");
			}
			int rowBytes = (p.width * p.samples * p.bits + 7) / 8;
			int[] pixels = new int[p.width * p.height];
			byte[] row = new byte[rowBytes];
			int rowsPerStrip = Math.max(1, Math.min(p.rowsPerStrip, p.height));
			for (int y = 0; y < p.height; y++) {
				int strip = y / rowsPerStrip;
				if (strip >= p.stripOffsets.length) throw new DecodeTiffException("Missing strip");
				in.seek(p.stripOffsets[strip] + (long) (y % rowsPerStrip) * rowBytes);
				in.readFully(row);
				for (int x = 0; x < p.width; x++) {
					int color;
					if (rgb) {
						int i = x * p.samples;
						int a = p.samples == 4 ? row[i + 3] & 0xff : 0xff;
						color = Color.argb(a, row[i] & 0xff, row[i + 1] & 0xff, row[i + 2] & 0xff);
					} else {
						int v = p.bits == 8 ? row[x] & 0xff : ((row[x >> 3] >> (7 - (x & 7))) & 1) * 255;
						if (p.photometric == 0) v = 255 - v;
						color = Color.rgb(v, v, v);
					}
					pixels[y * p.width + x] = color;
				}
			}
			return Bitmap.createBitmap(pixels, p.width, p.height, Bitmap.Config.ARGB_8888);
		}
	}
}

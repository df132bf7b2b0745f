/*
 * Build tool, run by Maven in generate-resources (java tools/Packer.java assets lang target/classes).
 * Packs every file of assets/ (sorted by name) into the index /resource0.dat and the banks
 * /resource2.dat, /resource3.dat ... that KeyUtils.loadResourceIndex and loadResources read, and
 * every lang/<code>.txt into /<code>.lang.dat as KeyUtils.loadLanguage reads it.
 *
 * A .png is stored without its IEND chunk, in two parts cut 8 bytes into its first IDAT chunk; the
 * length field of that chunk is stored as zeros and restored by the loader from the index. Other
 * files are stored as two halves. A text file holds the sections [titles], [menuTexts],
 * [messages], [dialogs] and [helpTexts] in this order, one string per line; blank lines are not
 * strings.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Packer {

	static final String[] SECTIONS = {"titles", "menuTexts", "messages", "dialogs", "helpTexts"};
	static final byte[] IEND = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
	/** A bank is closed before it would grow past this many bytes (a bigger resource gets a bank of its own). */
	static final int BANK_LIMIT = 4096;

	public static void main(String[] args) throws IOException {
		Path out = Paths.get(args[2]);
		Files.createDirectories(out);
		packResources(list(Paths.get(args[0]), ""), out);
		for (Path text : list(Paths.get(args[1]), ".txt")) {
			String code = text.getFileName().toString().replaceFirst("\\.txt$", "");
			Files.write(out.resolve(code + ".lang.dat"), packLanguage(text));
		}
	}

	static List<Path> list(Path dir, String suffix) throws IOException {
		if (!Files.isDirectory(dir)) {
			return new ArrayList<>();
		}
		try (Stream<Path> files = Files.list(dir)) {
			return files.filter(p -> Files.isRegularFile(p) && !p.getFileName().toString().startsWith(".")
					&& p.getFileName().toString().endsWith(suffix)).sorted().collect(Collectors.toList());
		}
	}

	static void packResources(List<Path> files, Path out) throws IOException {
		int count = files.size();
		if (count > 255) {
			throw new IOException("more than 255 resources");
		}
		int[] patch = new int[count];
		byte[][][] parts = new byte[count][][];
		for (int id = 0; id < count; id++) {
			byte[] data = Files.readAllBytes(files.get(id));
			String name = files.get(id).getFileName().toString();
			int cut = data.length / 2;
			if (name.endsWith(".png")) {
				if (!Arrays.equals(Arrays.copyOfRange(data, data.length - 12, data.length), IEND)) {
					throw new IOException(name + ": does not end in a plain IEND chunk");
				}
				cut = 8;
				while (!new String(data, cut + 4, 4, StandardCharsets.ISO_8859_1).equals("IDAT")) {
					cut += 12 + readInt(data, cut);
				}
				patch[id] = readInt(data, cut);
				if (patch[id] > 65535) {
					throw new IOException(name + ": first IDAT chunk is 64 KiB or longer");
				}
				data = Arrays.copyOf(data, data.length - 12);
				Arrays.fill(data, cut, cut + 4, (byte) 0);
				cut += 8;
			}
			if (data.length >= 65535) {
				throw new IOException(name + ": 65535 bytes or longer");
			}
			parts[id] = new byte[][] {Arrays.copyOf(data, cut), Arrays.copyOfRange(data, cut, data.length)};
		}
		// Banks hold contiguous id ranges: each starts with the resource that would overflow the last.
		List<int[]> banks = new ArrayList<>();
		ByteArrayOutputStream bank = new ByteArrayOutputStream();
		int first = 0;
		for (int id = 0; id <= count; id++) {
			if (bank.size() > 0 && (id == count || bank.size() + parts[id][0].length + parts[id][1].length > BANK_LIMIT)) {
				Files.write(out.resolve("resource" + (banks.size() + 2) + ".dat"), bank.toByteArray());
				banks.add(new int[] {bank.size(), first, id - 1});
				bank.reset();
				first = id;
			}
			if (id < count) {
				bank.write(parts[id][0]);
				bank.write(parts[id][1]);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream index = new DataOutputStream(bytes);
		index.write(banks.size());
		for (int[] b : banks) {
			index.writeInt(b[0]);
		}
		for (int[] b : banks) {
			index.writeShort(b[1]);
			index.writeShort(b[2]);
		}
		index.write(count);
		for (int id = 0; id < count; id++) {
			index.writeShort(patch[id]);
		}
		for (int id = 0; id < count; id++) {
			index.writeShort(parts[id][0].length + parts[id][1].length);
		}
		for (int id = 0; id < count; id++) {
			for (int part = 0; part < 2; part++) {
				index.writeShort(id * 10 + part);
				index.writeShort(parts[id][part].length);
			}
		}
		for (Path file : files) {
			index.writeUTF(file.getFileName().toString());
		}
		Files.write(out.resolve("resource0.dat"), bytes.toByteArray());
	}

	static int readInt(byte[] data, int at) {
		return (data[at] & 255) << 24 | (data[at + 1] & 255) << 16 | (data[at + 2] & 255) << 8 | data[at + 3] & 255;
	}

	static byte[] packLanguage(Path text) throws IOException {
		List<List<String>> sections = new ArrayList<>();
		for (String line : Files.readAllLines(text, StandardCharsets.UTF_8)) {
			if (line.isEmpty()) {
				continue;
			}
			if (sections.size() < SECTIONS.length && line.equals("[" + SECTIONS[sections.size()] + "]")) {
				sections.add(new ArrayList<>());
			} else if (sections.isEmpty()) {
				throw new IOException(text + ": text before [titles]");
			} else {
				sections.get(sections.size() - 1).add(line);
			}
		}
		if (sections.size() != SECTIONS.length) {
			throw new IOException(text + ": needs the sections " + String.join(", ", SECTIONS) + " in this order");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (List<String> section : sections) {
			out.writeShort(section.size());
			for (String s : section) {
				out.writeUTF(s);
			}
			out.writeLong(checksumStrings(section.toArray(new String[0])));
		}
		return bytes.toByteArray();
	}

	/** KeyUtils.checksumStrings with the early-exit flag clear. */
	static long checksumStrings(String[] values) {
		long h3 = 1;
		long h2 = 0;
		long h1 = 0;
		for (String value : values) {
			for (int j = 0; j < value.length(); j++) {
				if (j == 0 || j % 1999 != 0) {
					h3 += (value.charAt(j) + 1) * 2557;
					h2 += h3;
					h1 += h2;
				}
			}
		}
		return (h2 % 2095081 << 22) + (h1 % 2095081 << 43) + h3 % 2095081;
	}
}

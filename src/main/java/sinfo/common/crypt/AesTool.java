/*
 * Command-line tool that encrypts or decrypts one whole file with AES-CBC through AesCrypt. main
 * parses the options and checks that a mode, an input file and a key were given. It then builds a
 * key buffer sized for the chosen key length, reads the input with readFile, passes all its bytes
 * to AesCrypt in one call and hands the result to writeFile. A usage error or an I/O error prints
 * a message and ends the process with status 1, and -h prints usage and ends it with status 0.
 */
package sinfo.common.crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sinfo.common.util.StringUtil;

public class AesTool {

    /**
     * Algorithm codes stored in algorithm; main only compares them for equality, and each one
     * selects a key length of 16, 24 or 32 bytes.
     */
    public static final String AES_128_CBC = "1";
    public static final String AES_192_CBC = "2";
    public static final String AES_256_CBC = "3";

    public static void main(String[] args) {

        // options
        boolean isHexKey = false;
        // AES-128 applies unless -2 or -3 is given; when several algorithm flags appear, the last
        // one wins.
        String algorithm = AES_128_CBC;
        String mode = null; // "E" / "D"
        String inFilename = null;
        String key = null;
        String outFilename = null;

        // Options may come in any order and a later one overrides an earlier one, so "-H x -k y"
        // leaves y as a text key; arguments that match no option are skipped without error.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-H")) {
                    i++;
                if (i < args.length) {
                    key = args[i];
                    isHexKey = true;
                }
                else {
                    System.err.println("ERROR: no parameter for -H");
                    System.exit(1);
                }
            } else if (args[i].equals("-k")) {
                    i++;
                if (i < args.length) {
                    key = args[i];
                    isHexKey = false;
                }
                else {
                    System.err.println("ERROR: no parameter for -k");
                    System.exit(1);
                }
            } else if (args[i].equals("-e")) {
                mode = "E";
            } else if (args[i].equals("-d")) {
                mode = "D";
            } else if (args[i].equals("-1")) {
                algorithm = AES_128_CBC;
            } else if (args[i].equals("-2")) {
                algorithm = AES_192_CBC;
            } else if (args[i].equals("-3")) {
                algorithm = AES_256_CBC;
            } else if (args[i].equals("-i")) {
                i++;
                if (i < args.length) {
                    inFilename = args[i];
                }
                else {
                    System.err.println("ERROR: no parameter for -i");
                    System.exit(1);
                }
            } else if (args[i].equals("-o")) {
                i++;
                if (i < args.length) {
                    outFilename = args[i];
                }
                else {
                    System.err.println("ERROR: no parameter for -o");
                    System.exit(1);
                }
            } else if (args[i].equals("-h")) {
                usage();
                System.exit(0);
            }
        }

        // These checks run only after parsing, so -h anywhere in the arguments shows usage even if
        // the mode, input or key is missing; -o is not required.
        if (mode == null) {
            System.err.println("Please specify whether to encrypt or decrypt through -e or -d");
            System.exit(1);
        }

        if (inFilename == null) {
            System.err.println("Please specify input file through -i");
            System.exit(1);
        }

        if (key == null) {
            System.err.println("Please specify key by -H -k");
            System.exit(1);
        }

        // The buffer length fixes the AES key size, and a shorter key fills only its leading bytes
        // while the rest stay zero; for example, text key "abc" under -1 gives 3 key bytes
        // followed by 13 zero bytes.
        byte[] keyBytes;
        if (algorithm.equals(AES_256_CBC)) {
            keyBytes = new byte[32];
        }
        else if (algorithm.equals(AES_192_CBC)) {
            keyBytes = new byte[24];
        }
        else {
            keyBytes = new byte[16];
        }
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = 0;
        }

        if (isHexKey) {
            // Each byte takes two hex digits, so -1 accepts at most 32 digits, -2 at most 48 and
            // -3 at most 64.
            if (key.length() > keyBytes.length * 2) {
                System.err.println("key is too long");
                System.exit(1);
            }
            int keySize = StringUtil.parseHexString(key, keyBytes, 0);
            // The count parseHexString returns must equal half the string length; with integer
            // division, an odd-length string such as "abc" must yield exactly 1.
            if (keySize != key.length() / 2) {
                System.err.println("invalid HEX string: " + key);
                System.exit(1);
            }
        }
        else {
            // getBytes() uses the platform default charset, so the same text key can give
            // different bytes, and a different length against the limit, on different platforms.
            byte[] keyBytesOrg = key.getBytes();
            if (keyBytesOrg.length > keyBytes.length) {
                System.err.println("key is too long");
                System.exit(1);
            }
            System.arraycopy(keyBytesOrg, 0, keyBytes, 0, keyBytesOrg.length);
        }

        byte inBuf[] = null;
        try {
            // A missing or unreadable input file arrives here as an IOException and ends the run
            // with status 1.
            inBuf = readFile(inFilename);
        }
        catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }

        AesCrypt crypt = new AesCrypt();
        byte[] result = null;
        if (mode.equals("E")) {
            // The whole file goes through a single call from offset 0, so the input must fit in
            // memory.
            result = crypt.encrypt(inBuf, 0, inBuf.length, keyBytes);
        }
        else if (mode.equals("D")) {
            result = crypt.decrypt(inBuf, 0, inBuf.length, keyBytes);
        }

        try {
            // With no -o, outFilename is still null and writeFile sends the result to standard
            // output.
            writeFile(outFilename, result);
        }
        catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void usage()
    {
        System.out.append("java ").append(AesTool.class.getName()).append(" [options]").println();
        System.out.println("options:");
        System.out.append("    ").append("-e").append("\t\t").append("encrypt the specified input file").println();
        System.out.append("    ").append("-d").append("\t\t").append("descrypt the specified input file").println();
        System.out.append("    ").append("-H HexKey").append("\t\t").append("specify key by HEX string").println();
        System.out.append("    ").append("-k key").append("\t\t").append("specify key by plain text").println();
        System.out.append("    ").append("-i inFile").append("\t\t").append("specify the file to be encrypted").println();
        System.out.append("    ").append("-o outFile").append("\t\t").append("specify an output file").println();
        System.out.append("    ").append("-1").append("\t\t").append("use aes-128-cbc, this is the defult").println();
        System.out.append("    ").append("-2").append("\t\t").append("use aes-192-cbc").println();
        System.out.append("    ").append("-3").append("\t\t").append("use aes-256-cbc").println();
        System.out.append("    ").append("-h").append("\t\t").append("使い方を表示する").println();
    }

    /**
     * 指定パスのファイルを読み込む。
     * 
     * @param path ファイルのフルパス
     * 
     * @return 読み込みデータ
     * 
     * @throws IOException
     */
    private static byte[] readFile(String path) throws IOException
    {
        // The buffer is sized once from the length seen now, so bytes appended later are not read;
        // a missing file reports length 0, and the FileInputStream constructor then throws.
        int size = (int) new File(path).length();
        byte[] data = new byte[size];

        FileInputStream in = null;
        try {
            // 読み込む
            in = new FileInputStream(path);
            int off = 0;
            // read may return fewer bytes than requested, so it loops until the buffer is full; -1
            // before that means the file shrank, which is reported as an IOException.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    throw new IOException("unexpected end of file: " + path);
                }
                off += n;
            }
        }
        finally {
            // An exception from close is ignored so that it cannot replace an exception already
            // thrown while reading.
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    // does nothing
                }
            }
        }

        return data;
    }

    /**
     * 指定パスのファイルに書き込む。パスがnullの場合は標準出力に書き込む。
     * 
     * @param outFilename 出力ファイルのパス
     * @param data 書き込みデータ
     * 
     * @throws IOException
     */
    private static void writeFile(String outFilename, byte[] data) throws IOException
    {
        // A null path writes to standard output instead of a file, and FileOutputStream replaces
        // the contents of an existing file at the path.
        if (outFilename != null) {
            FileOutputStream out = new FileOutputStream(outFilename);
            try {
                out.write(data, 0, data.length);
            }
            finally {
                try {
                    out.close();
                }
                catch (IOException e) {
                    // does nothing
                }
            }
        }
        else {
            System.out.write(data, 0, data.length);
        }
    }
}

/*
 * A File for a path whose text is read once, in the path constructor, and kept in contents. length
 * and toString then report that snapshot instead of querying the disk. As a Parcelable it writes
 * the absolute path followed by the contents, and the Parcel constructor reads them back in that
 * same order.
 */
package strat.galvano.com.gwplugin.process;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {

        @Override
        public ProcFile createFromParcel(final Parcel source) {
            return new ProcFile(source);
        }

        @Override
        public ProcFile[] newArray(final int size) {
            return new ProcFile[size];
        }
    };
    public final String contents;

    protected ProcFile(final Parcel source) {
        super(source.readString());
        this.contents = source.readString();
    }

    /**
     * Constructor takes the file path and reads the file's contents.
     */
    protected ProcFile(String path) throws IOException {
        super(path);
        // Read the file contents
        contents = readFileContents(path);
    }

    /**
     * Joins lines with "\n" and adds no trailing separator, because lineSep is empty before the
     * first line. For example, "a\nb\n" becomes "a\nb", and an empty file gives "".
     */
    protected static String readFileContents(String path) throws IOException {

        String contents;

        // Open the file
        BufferedReader reader = null;

        // The finally block closes the reader even when reading throws; the IOException still
        // reaches the caller.
        try {
            // Output string
            StringBuilder output = new StringBuilder();

            reader = new BufferedReader(
                    new FileReader(path)
            );

            String line = reader.readLine();
            String lineSep = "";

            while (line != null) {
                // Read the file line by line
                output.append(lineSep);
                output.append(line);

                // Update the loop
                line = reader.readLine();
                lineSep = "\n";
            }

            contents = output.toString();
        } finally {
            // Close the reader
            if (reader != null) reader.close();
        }

        return contents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long length() {
        // Returns the character count of the cached text, not the file's size on disk.
        return contents.length();
    }

    @Override
    public String toString() {
        return contents;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order must match the Parcel constructor: path first, then contents.
        dest.writeString(getAbsolutePath());
        dest.writeString(contents);
    }
}

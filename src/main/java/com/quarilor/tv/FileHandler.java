/*
 * Reads, writes and deletes one file in the app's internal files directory, its name fixed at
 * construction and used by every method. write replaces the whole file, while readText and read
 * differ only in keeping or dropping line breaks. Failures are swallowed: reads give an empty
 * string, and write or delete give false.
 */
package com.quarilor.tv;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class FileHandler {
    private String strFileName = "";
    private Context mContext;

    FileHandler(String strFileName, Context mContext) {
        this.strFileName = strFileName;
        this.mContext = mContext;
    }

    public boolean write(String strWriteText) {
        try {
            // MODE_PRIVATE truncates earlier content, so each write replaces rather than appends;
            // bytes use the platform default charset.
            FileOutputStream fos = mContext.openFileOutput(this.strFileName, Context.MODE_PRIVATE);
            fos.write(strWriteText.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String readText() {
        String result = "";

        try {
            StringBuilder text = new StringBuilder();
            FileInputStream fis = mContext.openFileInput(this.strFileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(fis)));
            String line;
            // Appends a newline after every line, the last included, so a file holding a, newline,
            // b reads back with a trailing newline added.
            while ((line = reader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            reader.close();
            fis.close();
            return text.toString();
        } catch (Exception e) {

        }
        return result;
    }

    public String read() {
        String result = "";
        try {
            StringBuilder text = new StringBuilder();
            FileInputStream fis = mContext.openFileInput(this.strFileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(fis)));
            String line;
            // Lines are joined with no separator, so a file holding a and b on two lines reads as
            // "ab".
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            reader.close();
            fis.close();
            return text.toString();
        } catch (Exception e) {

        }
        return result;
    }

    public boolean delete() {
        try {
            File dir = mContext.getFilesDir();
            File file = new File(dir, strFileName);
            boolean deleted = file.delete();
            return deleted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}

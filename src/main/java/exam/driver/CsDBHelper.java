/*
 * Wraps one SQLite file on external storage, plus several small text files beside it that hold
 * per-screen positions and settings. The database is only opened, never built: onCreate and
 * onUpgrade do nothing, so the tables Content, Subject and Subject4 must already be in the file.
 * Each query method opens the database, reads one value, closes it again and turns any failure
 * into a default, so callers get 0 or a fallback name instead of an exception. Each index and
 * setting file holds one integer, except article.inf, which keeps one page number per line, one
 * line per subject. Activities reach all of this through the static helper and SubjectID fields.
 */
package exam.driver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class CsDBHelper extends SQLiteOpenHelper {
	
	/**
	 * Shared instance that the activities use through CsDBHelper.helper; it has to be assigned
	 * before any of them calls a method on it.
	 */
	public static CsDBHelper helper = null;
	
	/**
	 * Currently selected subject; the article screens read it to filter Content rows and to pick a
	 * row in article.inf.
	 */
	public  static int SubjectID=-1;
	
	public  static boolean isFirstOpen = true; 

	private static final int Version = 1;

	/**
	 * An absolute path, so SQLiteOpenHelper opens this file directly rather than one in the app's
	 * own database directory.
	 */
	public final static String DATABASE_NAME = Environment
			.getExternalStorageDirectory() + "/.yyasp/driver/exam.driver.rar";

	public CsDBHelper(Context context) {
		super(context, DATABASE_NAME, null, Version);
	}

	/**
	 * Left empty because the schema and data come with the file; nothing is created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Counts Content rows for one subject. A count(*) query always yields one row, so moveToFirst
	 * needs no check. Any failure, such as a missing file or table, gives 0.
	 */
	public int getCountSubject(int subjectID) {
		int i;
		try {
			String sql = "select count(*) from Content where subjectID="+subjectID;
			SQLiteDatabase db = getReadableDatabase();
			Cursor result = db.rawQuery(sql, null);
			result.moveToFirst();
			i = result.getInt(0);
			result.close();
			// Closes the shared database after each query; the next getReadableDatabase call
			// reopens it.
			db.close();
		} catch (Exception e) {
			i = 0;
		}
		return i;
	}
	
	/**
	 * Returns the subject's Name column, or the fixed fallback string when no row matches or the
	 * query fails.
	 */
	public String getSubjectName(int subjectID) {
		String str;
		try {
			String sql = "select [Name] from Subject where subjectID="+subjectID;
			SQLiteDatabase db = getReadableDatabase();
			Cursor result = db.rawQuery(sql, null);
			str = result.moveToFirst() ? result.getString(0) : "未知";
			result.close();
			db.close();
		} catch (Exception e) {
			str = "未知";
		}
		return str;
	}
	
	public int getCountSubject1() {
		// Returns a fixed count without querying the database.
		return 898;
	}
	
	public int getCountSubject4() {
		int i;
		try {
			String sql = "select count(*) from Subject4";
			SQLiteDatabase db = getReadableDatabase();
			Cursor result = db.rawQuery(sql, null);
			result.moveToFirst();
			i = result.getInt(0);
			result.close();
			db.close();
		} catch (Exception e) {
			i = 0;
		}
		return i;
	}
	
	/**
	 * Reads the first line of exam1.inf as an integer; a missing file, an empty file or
	 * non-numeric text all give 1.
	 */
	public int getExam1_SX_Index() {
		int i = 1;
		String path = Environment.getExternalStorageDirectory() + "/.yyasp/driver/exam1.inf";
    	File file = new File(path);
    	if (file.exists()) {
    		try {
    			InputStream instream = new FileInputStream(file);
    			InputStreamReader inputreader = new InputStreamReader(instream);
    			BufferedReader buffreader = new BufferedReader(inputreader);
    			String line = buffreader.readLine();
    			instream.close();
    			i = Integer.parseInt(line);
    		} catch (Exception e) {
    			i = 1;
    		}
    	}
    	return i;
	}
	
	/**
	 * Both branches write the value as decimal text. FileOutputStream truncates the file, so the
	 * old value is fully replaced. Returns false on any exception, for example when the directory
	 * does not exist.
	 */
	public boolean setExam1_SX_Index(int index) {
		boolean b = true;
		
		String path = Environment.getExternalStorageDirectory() + "/.yyasp/driver/exam1.inf";
    	File file = new File(path);
    	if (file.exists()) {
    		try {
    			OutputStream outstream = new FileOutputStream(file);
        		OutputStreamWriter out = new OutputStreamWriter(outstream);
        		out.write(index+"");
        		out.close();
    		} catch (Exception e) {		
    			b = false;
    		}
    	} else {
    		try {
    			file.createNewFile();
        		OutputStream outstream = new FileOutputStream(file);
        		OutputStreamWriter out = new OutputStreamWriter(outstream);
        		out.write(index+"");
        		out.close();
    		} catch (Exception e) {
    			b = false;
    		}
    	}	
		return b;
	}
	
	/**
	 * Same scheme as getExam1_SX_Index, but reads exam4.inf.
	 */
	public int getExam4_SX_Index() {
		int i = 1;
		String path = Environment.getExternalStorageDirectory() + "/.yyasp/driver/exam4.inf";
    	File file = new File(path);
    	if (file.exists()) {
    		try {
    			InputStream instream = new FileInputStream(file);
    			InputStreamReader inputreader = new InputStreamReader(instream);
    			BufferedReader buffreader = new BufferedReader(inputreader);
    			String line = buffreader.readLine();
    			instream.close();
    			i = Integer.parseInt(line);
    		} catch (Exception e) {
    			i = 1;
    		}
    	}
    	return i;
	}
	
	/**
	 * Same scheme as setExam1_SX_Index, but writes exam4.inf.
	 */
	public boolean setExam4_SX_Index(int index) {
		boolean b = true;
		
		String path = Environment.getExternalStorageDirectory() + "/.yyasp/driver/exam4.inf";
    	File file = new File(path);
    	if (file.exists()) {
    		try {
    			OutputStream outstream = new FileOutputStream(file);
        		OutputStreamWriter out = new OutputStreamWriter(outstream);
        		out.write(index+"");
        		out.close();
    		} catch (Exception e) {		
    			b = false;
    		}
    	} else {
    		try {
    			file.createNewFile();
        		OutputStream outstream = new FileOutputStream(file);
        		OutputStreamWriter out = new OutputStreamWriter(outstream);
        		out.write(index+"");
        		out.close();
    		} catch (Exception e) {
    			b = false;
    		}
    	}	
		return b;
	}
	
	/**
	 * Row n of article.inf, counting from 1, holds the saved page for subject n. For SubjectID 3
	 * the loop reads rows 1 and 2, stops on row 3 and parses it. If the file has fewer rows, or
	 * SubjectID is below 1, line ends up null, parseInt throws and 1 is returned.
	 */
	public int getArticle_Page(int SubjectID) {
		int i = 1;
		String path = Environment.getExternalStorageDirectory() + "/.yyasp/driver/article.inf";
    	File file = new File(path);
    	if (file.exists()) {
    		try {
    			InputStream instream = new FileInputStream(file);
    			InputStreamReader inputreader = new InputStreamReader(instream);
    			BufferedReader buffreader = new BufferedReader(inputreader);
    			int index = 1;
    			String line;
    			while ((line = buffreader.readLine()) != null) {
    				if (index == SubjectID) {
    					break;
    				}
    				index++;
    			}
    			instream.close();
    			i = Integer.parseInt(line);
    		} catch (Exception e) {
    			i = 1;
    		}
    	}
    	return i;
	}
	
	public boolean setArticle_Page(int SubjectID, int index) {
		boolean b = true;
		String path = Environment.getExternalStorageDirectory() + "/.yyasp/driver/article.inf";
    	File file = new File(path);
    	// With no file yet, writes 20 rows of 1, except that row SubjectID holds the given page.
    	if (!file.exists()) {
    		String data = "";
    		for (int i=1; i<=20; i++) {
    			if (i == SubjectID) {
    				data+=index+"\n";
    			} else {
    				data+="1\n";
    			}
    		}
    		try {
    			file.createNewFile();
        		OutputStream outstream = new FileOutputStream(file);
        		OutputStreamWriter out = new OutputStreamWriter(outstream);
        		out.write(data);
        		out.close();
    		} catch (Exception e) {		
    			b = false;
    		}
    		return b;
    	}
    	
    	String data = "";
		try {
			InputStream instream = new FileInputStream(file);
			InputStreamReader inputreader = new InputStreamReader(instream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			int row =1;
			String line;
			// Copies each existing row and replaces only row SubjectID with the new page, so the
			// other subjects keep their saved pages.
			while ((line = buffreader.readLine()) != null) {
				if (row == SubjectID) {
					data += index + "\n";
				} else {
					data += line + "\n";
				}
				row++;
			}
			instream.close();
		} catch (Exception e) {
		}	
		
		// Stays false unless the rewrite below finishes.
		b = false;
		try {
			OutputStream outstream = new FileOutputStream(file);
    		OutputStreamWriter out = new OutputStreamWriter(outstream);
    		out.write(data);
    		out.close();
    		b = true;
		} catch (Exception e) {			
		}
		
		return b;
	}

	/**
	 * Reads exam1_set.inf like the other index files, but defaults to 2 when the file is missing
	 * or unreadable.
	 */
	public int getExam1_SX_Set() {
		int i = 2;
		String path = Environment.getExternalStorageDirectory() + "/.yyasp/driver/exam1_set.inf";
    	File file = new File(path);
    	if (file.exists()) {
    		try {
    			InputStream instream = new FileInputStream(file);
    			InputStreamReader inputreader = new InputStreamReader(instream);
    			BufferedReader buffreader = new BufferedReader(inputreader);
    			String line = buffreader.readLine();
    			instream.close();
    			i = Integer.parseInt(line);
    		} catch (Exception e) {
    			i = 2;
    		}
    	}
    	return i;
	}
	
	public boolean setExam1_SX_Set(int index) {
		boolean b = true;

		String path = Environment.getExternalStorageDirectory() + "/.yyasp/driver/exam1_set.inf";
    	File file = new File(path);
    	if (file.exists()) {
    		try {
    			OutputStream outstream = new FileOutputStream(file);
        		OutputStreamWriter out = new OutputStreamWriter(outstream);
        		out.write(index+"");
        		out.close();
    		} catch (Exception e) {		
    			b = false;
    		}
    	} else {
    		try {
    			file.createNewFile();
        		OutputStream outstream = new FileOutputStream(file);
        		OutputStreamWriter out = new OutputStreamWriter(outstream);
        		out.write(index+"");
        		out.close();
    		} catch (Exception e) {
    			b = false;
    		}
    	}	
		return b;
	}
}

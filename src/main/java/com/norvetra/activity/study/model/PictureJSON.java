/*
 * Converts picture books to and from JSON with Gson. Also loads a demo list of picture items from
 * an asset text file into a static list that all callers share.
 */
package com.norvetra.activity.study.model;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PictureJSON {

	/**
	 * Any parse exception is printed and null is returned, so callers must check for null.
	 */
	public PictureBook parseJSONPictureBook(String jsonStr) {
		PictureBook mPictureBook = null;
		try {
			Gson gson = new Gson();
			mPictureBook = gson.fromJson(jsonStr, PictureBook.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPictureBook;
	}
	
	public CPictureBook parseJSONCPictureBook(String jsonStr) {
		CPictureBook mPictureBook = null;
		try {
			Gson gson = new Gson();
			mPictureBook = gson.fromJson(jsonStr, CPictureBook.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPictureBook;
	}
	
	
	public PictureBook parseAsset() {
		return null;
	}
	
	
	public String parseToString(PictureBook mPictureBook) {
		Gson gson = new Gson();
		return gson.toJson(mPictureBook);
	}
	
	public String parseToStringCustom(CPictureBook mPictureBook) {
		Gson gson = new Gson();
		return gson.toJson(mPictureBook);
	}
	
	
	/**
	 * Shared, mutable state: each setInfo call clears and refills it.
	 */
	public static List<PictureItem> list = new ArrayList<PictureItem>() ;
	
	public static void setInfo(Context mContext) {
		try {
			InputStream in = 
					mContext.getResources().getAssets().open("demo.txt");
			BufferedReader tmp_reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
			String tmp_string = null;
			if( list.size() > 0 )
				list.clear();
			// each entry: time line, text line, photo line, separator line
			while( (tmp_string=tmp_reader.readLine())!=null ){
				//每读取一行，就显示一行
				System.out.println(tmp_string);
				PictureItem mPictureItem = new PictureItem();
				
				
				// The first line of each record must be a number such as "2.5"; anything else
				// throws NumberFormatException, which is not caught here.
				mPictureItem.setTime( Float.valueOf( tmp_string.trim() ) );
				mPictureItem.setText(tmp_reader.readLine());
				mPictureItem.setPhoto( tmp_reader.readLine());
				
				// Discards the separator line so the next loop read starts a new record.
				tmp_reader.readLine(); 
				
				list.add(mPictureItem);
			}
			tmp_reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
}

/*
 * Routes a request to open an issue or a book to the right reader screen. Each openBook overload
 * and DialogOpenBook builds an Intent. A book whose download status is COMPLETED goes to
 * MuPDFActivity when isHtml5 finds "html5" as the type of the first content.json entry, and to
 * ViewPagerActivity otherwise; both get the book, its short title and a start page. Items that are
 * not ready go to IssueDialogActivity by issue id, except in DialogOpenBook, which does nothing
 * for them. isHtml5 reads the book's folder on the calling thread, so opening a book involves file
 * input and output.
 */
package hk.fennolin.adapter;

import android.content.Context;
import android.content.Intent;

import com.artifex.mupdfdemo.MuPDFActivity;

import hk.fennolin.IssueDialogActivity;
import hk.fennolin.model.BookDB;
import hk.fennolin.model.ContentJson;
import hk.fennolin.model.DOWNLOAD_STATUS;
import hk.fennolin.model.IssueDB;
import hk.fennolin.view.ViewPagerActivity;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import nmg.util.Utils;

/**
 * 提供附加的通用函数
 */
public class ActionHelper {

    @SuppressWarnings("rawtypes")
	public static void openBook(IssueDB issueDB,Context context) {
        // Starts at page 0.
        ActionHelper.openBook(issueDB, context, 0);
    }

    @SuppressWarnings("rawtypes")
	public static void openBook(IssueDB issueDB,Context context, int page) {
        Intent intent = new Intent();
        // Opening directly needs exactly one book and a COMPLETED issue. An issue with two books,
        // or one still downloading, goes to the issue dialog instead.
        if(issueDB.bookDB.size() == 1 && issueDB.download_status.equals(DOWNLOAD_STATUS.COMPLETED.getValue())) {
        	BookDB bookDB = issueDB.bookDB.get(0);
        	if(isHtml5(bookDB)) {
        		intent.setClass(context, MuPDFActivity.class);
                // putExtra only accepts a BookDB because it is Serializable or Parcelable, and the
                // reader gets the object through the Intent.
                intent.putExtra("bookDB", bookDB);
                intent.putExtra("short_title", bookDB.short_title);
                intent.putExtra("page", page);
                context.startActivity(intent);
        	} else {
        		intent.setClass(context, ViewPagerActivity.class);
                intent.putExtra("bookDB", bookDB);
                intent.putExtra("short_title", bookDB.short_title);
                intent.putExtra("page", page);
                context.startActivity(intent);
        	}
        } else {
            // The dialog receives only the issue id, not the IssueDB object.
            intent.setClass(context, IssueDialogActivity.class);
            intent.putExtra("issue_id", issueDB.issue_id);
            context.startActivity(intent);
        }
    }

    @SuppressWarnings("rawtypes")
	public static void openBook(BookDB bookDB,int issue_id,int page,Context context) {
        // A null book starts no activity at all.
        if(bookDB != null){
            Intent intent = new Intent();
            // Unlike the IssueDB overload, only this book's status is checked, so a finished book
            // opens even when other books of the same issue are not done.
            if(bookDB.download_status.equals(DOWNLOAD_STATUS.COMPLETED.getValue())){
            	if(isHtml5(bookDB)) {
            		intent.setClass(context, MuPDFActivity.class);
                    intent.putExtra("bookDB", bookDB);
                    intent.putExtra("short_title", bookDB.short_title);
                    intent.putExtra("page", page);
                    context.startActivity(intent);
            	} else {
            		intent.setClass(context, ViewPagerActivity.class);
                    intent.putExtra("bookDB", bookDB);
                    intent.putExtra("short_title", bookDB.short_title);
                    intent.putExtra("page", page);
                    context.startActivity(intent);
            	}
            }else{
                intent.setClass(context,IssueDialogActivity.class);
                // The id comes from the caller's argument, not from bookDB.
                intent.putExtra("issue_id",issue_id);
                context.startActivity(intent);
            }
        }
    }
    
    /**
     * Called when a cover in DialogBookAdapter is tapped. A book that is not COMPLETED is ignored,
     * and reading always starts at page 0.
     */
    public static void DialogOpenBook(BookDB bookDB,Context context){
    	if(bookDB.download_status.equals(DOWNLOAD_STATUS.COMPLETED.getValue())){
    		Intent intent = new Intent();
        	if(isHtml5(bookDB)) {
        		intent.setClass(context, MuPDFActivity.class);
    			intent.putExtra("bookDB", bookDB);
    			intent.putExtra("short_title", bookDB.short_title);
    			intent.putExtra("page", 0);
    			context.startActivity(intent);
        	} else {
        		intent.setClass(context, ViewPagerActivity.class);
    			intent.putExtra("bookDB", bookDB);
    			intent.putExtra("short_title", bookDB.short_title);
    			intent.putExtra("page", 0);
    			context.startActivity(intent);
        	}
    	} 
    }

    /**
     * 根据路径下的content.json中第一项的类型来判断是否为html5书籍
     *
     * @param bookDB
     * @return
     */
    public static boolean isHtml5(BookDB bookDB){
        // Stays false when content.json is missing, lists no entries, or cannot be read; an
        // IOException is only printed.
        boolean	is_html5 = false;

        try{
            File conentFile = new File(bookDB.save_dir + "/content.json");
            if(conentFile.exists()){
            	String content_json = Utils.loadFileAsString(conentFile.getAbsolutePath());
    	        Iterator<ContentJson> iterator = ContentJson.analysis(content_json).iterator();
	            // Only the first entry decides. A book whose first entry is "html5" counts as
	            // html5 even if later entries have other types.
	            if(iterator.hasNext()){
	            	ContentJson cj = iterator.next();
	            	if(cj.type.equals("html5")){
	                    is_html5 = true;
					} else {
						is_html5 = false;
					}
				}
            }

        }catch (IOException e){
            e.printStackTrace();
        }

        return is_html5;
    }

}

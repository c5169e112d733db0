/*
 * Describes one share entry tied to a page range, given by start and end page number and name,
 * with a priority, text, photo and per-platform URLs. analysis turns a JSON array into a list of
 * entries through Gson; the getters, setters and toString only wrap the public fields, so callers
 * may use either.
 */
package hk.fennolin.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Share implements Serializable {
	private static final long serialVersionUID = 1L;
	public int start_page_number;
	public int end_page_number;
	public String start_page_name;
	public String end_page_name;
	public int priority;
	public String title;
	public String body;
	public String photo;
	public String url;
	public String ios_url;
	public String android_url;
	
	/**
	 * A JSON array such as [{...},{...}] yields a two-item list in array order; a null result or
	 * an empty array gives an empty list rather than null, while malformed JSON makes Gson throw.
	 */
	public static List<Share> analysis(String json) {
		Gson g = new Gson();
		Share[] shares = g.fromJson(json,
				Share[].class);
		List<Share> sharesJson = new ArrayList<Share>();
		if (shares == null || shares.length == 0) {
			return sharesJson;
		}
		for(int i=0; i < shares.length; i++){
			sharesJson.add(shares[i]);
		}
		return sharesJson;
	}

	public int getStart_page_number() {
		return start_page_number;
	}

	public void setStart_page_number(int start_page_number) {
		this.start_page_number = start_page_number;
	}

	public int getEnd_page_number() {
		return end_page_number;
	}

	public void setEnd_page_number(int end_page_number) {
		this.end_page_number = end_page_number;
	}

	public String getStart_page_name() {
		return start_page_name;
	}

	public void setStart_page_name(String start_page_name) {
		this.start_page_name = start_page_name;
	}

	public String getEnd_page_name() {
		return end_page_name;
	}

	public void setEnd_page_name(String end_page_name) {
		this.end_page_name = end_page_name;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIos_url() {
		return ios_url;
	}

	public void setIos_url(String ios_url) {
		this.ios_url = ios_url;
	}

	public String getAndroid_url() {
		return android_url;
	}

	public void setAndroid_url(String android_url) {
		this.android_url = android_url;
	}

	@Override
	public String toString() {
		return "Share [start_page_number=" + start_page_number
				+ ", end_page_number=" + end_page_number + ", start_page_name="
				+ start_page_name + ", end_page_name=" + end_page_name
				+ ", priority=" + priority + ", title=" + title + ", body="
				+ body + ", photo=" + photo + ", url=" + url + ", ios_url="
				+ ios_url + ", android_url=" + android_url + "]";
	}

	/**
	 * Leaves every field at its default: numbers 0 and strings null.
	 */
	public Share() {
		super();
	}

	/**
	 * Sets only body and photo; the page numbers and priority stay 0 and the other strings null.
	 */
	public Share(String body, String photo) {
		super();
		this.body = body;
		this.photo = photo;
	}

}

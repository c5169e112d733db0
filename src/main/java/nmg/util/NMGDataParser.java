/*
 * Static parsing helpers. readXML pull-parses a stream into beans of a sample object's class,
 * collecting child text per field and handing it to setFieldValue, which converts each string by
 * field type and calls the matching setter found through parSetName and checkSetMet. getBody maps
 * JSON onto a class with Gson, and the remaining methods parse or format dates.
 */
package nmg.util;

import android.annotation.SuppressLint;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class NMGDataParser {

	private static final String TAG = "NMGDataParser";

	
	/**
	 * An element named like the bean's simple class name, ignoring case, starts a new bean, child
	 * elements named like a declared field record their text, and the closing bean tag applies
	 * them; for class Item, <item><title>A</title></item> yields one Item with title A. Any
	 * exception returns null, and the stream is always closed.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> readXML(InputStream inStream, T bean) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			Class<? extends Object> cls = bean.getClass();
			Field[] fields = cls.getDeclaredFields();

			// 存放实体对象的属性及其数据的映射
			Map<String, String> valMap = new HashMap<String, String>();
			String beanName = cls.getSimpleName();
			// 存放bean数据
			List<T> beans = null;
			T item = null;

			parser.setInput(inStream, "UTF-8");// 为Pull解析器设置要解析的XML数据
			// 获取事件类型
			int eventType = parser.getEventType();
			// 解析xml
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					beans = new ArrayList<T>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase(beanName)) {
						item = (T) cls.newInstance();
						// Cleared per bean so a field missing from this element cannot take the
						// previous bean's value.
						valMap.clear();
					} else if (item != null) {
						for (int i = 0; i < fields.length; i++) {
							if (name.equalsIgnoreCase(fields[i].getName())) {
								// Keyed by the tag as written, while setFieldValue looks values up
								// by exact field name, so only a tag spelled like the field is
								// applied.
								valMap.put(name, parser.nextText());
								break;
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase(beanName)
							&& item != null) {
						// 映射cls中的所有属性
						setFieldValue(item, valMap);
						beans.add(item);
						item = null;
					}
					break;
				}
				eventType = parser.next();
			}
			return beans;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}
	
	

	/**
	 * 
	 * @param bean
	 *            dao 封装对象
	 * @param valMap
	 *            键值对
	 */
	private static void setFieldValue(Object bean,
			Map<String, String> valMap) {

		// Each field is handled alone: any exception, such as parsing abc as an int, is swallowed
		// and leaves that field untouched while the rest continue. Types other than the ones
		// listed are only logged.
		Class<? extends Object> cls = bean.getClass();
		// 获取实体类的所有方法和属性
		Method[] methods = cls.getDeclaredMethods();
		Field[] fields = cls.getDeclaredFields();

		for (Field field : fields) {
			try {
				// 设置实体类对象的属性值

				String fieldSetName = parSetName(field.getName());

				if (!checkSetMet(methods, fieldSetName)) {
					continue;
				}
				// checkSetMet matched the name among declared methods; getMethod additionally
				// needs a public setter taking exactly the field's type.
				Method fieldSetMet = cls.getMethod(fieldSetName,
						field.getType());

				String value = valMap.get(field.getName());

				if (null == value || "".equals(value)) {
					continue;
				}
				// 根据字段的类型将值转化为相应的类型，并设置到生成的对象中
				String fieldType = field.getType().getSimpleName();

				if ("String".equals(fieldType)) {
					fieldSetMet.invoke(bean, value);
				} else if ("Date".equals(fieldType)
						|| "date".equals(fieldType)) {
					Date temp = parseDate(value);
					fieldSetMet.invoke(bean, temp);
				} else if ("Integer".equals(fieldType)
						|| "int".equals(fieldType)) {
					// For a field count of type int, value 12 calls setCount(12).
					Integer intval = Integer.parseInt(value);
					fieldSetMet.invoke(bean, intval);
				} else if ("Long".equalsIgnoreCase(fieldType)
						|| "long".equals(fieldType)) {
					Long temp = Long.parseLong(value);
					fieldSetMet.invoke(bean, temp);

				} else if ("Double".equalsIgnoreCase(fieldType)
						|| "double".equals(fieldType)) {
					Double temp = Double.parseDouble(value);
					fieldSetMet.invoke(bean, temp);
				} else if ("Boolean".equalsIgnoreCase(fieldType)
						|| "boolean".equals(fieldType)) {
					// Only true, in any letter case, gives true; every other text gives false.
					Boolean temp = Boolean.parseBoolean(value);
					fieldSetMet.invoke(bean, temp);
				} else {
					// 其他还有很多类型
					Logger.i(TAG, "not supper type" + fieldType);
				}

			} catch (Exception e) {
			}
		}
	}

	private static Date parseDate(String datestr) {
		Date date = null;
		if (null == datestr || "".equals(datestr))
			return date;
		try {
			String fmtstr = null;
			// A colon after the first character selects the date-and-time pattern, otherwise date
			// only; unparseable text returns null.
			if (datestr.indexOf(':') > 0) {
				fmtstr = "yyyy-MM-dd HH:mm:ss";
			} else {
				fmtstr = "yyyy-MM-dd";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(fmtstr, Locale.UK);
			date = sdf.parse(datestr);
		} catch (Exception e) {
		}
		return date;
	}
	
	/**
	 * Returns null for a null date, in the same pattern parseDate uses for times.
	 */
	public static String fmtDate(Date date) {
		String s = null;
		if(null != date) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.US);
				s = sdf.format(date);
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * 判断是否存在某属性的 set方法
	 * 
	 * @param methods
	 * @param fieldSetMet
	 * @return boolean
	 */
	public static boolean checkSetMet(Method[] methods, String fieldSetMet) {
		boolean found = false;
		for (Method met : methods) {
			if (fieldSetMet.equals(met.getName())) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * 判断是否存在某属性的 get方法
	 * 
	 * @param methods
	 * @param fieldGetMet
	 * @return boolean
	 */
	public static boolean checkGetMet(Method[] methods, String fieldGetMet) {
		boolean found = false;
		for (Method met : methods) {
			if (fieldGetMet.equals(met.getName())) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * 拼接某属性的 set方法
	 * 
	 * @param fieldName
	 * @return String
	 */
	public static String parSetName(String fieldName) {
		// title becomes setTitle; null or empty names give null.
		if (null == fieldName || "".equals(fieldName)) {
			return null;
		}
		return "set" + fieldName.substring(0, 1).toUpperCase()
				+ fieldName.substring(1);
	}

	/**
	 * 
	 * @param jsonString
	 * @param clazz
	 * @return 解析出的对象
	 */
	public static <T> T getBody(String jsonString, Class<T> clazz) {

		// Gson matches JSON keys to field names; a malformed string makes fromJson throw
		// JsonSyntaxException to the caller.
		Gson gson = new Gson();
		
		return gson.fromJson(jsonString, clazz);
		
	}

	@SuppressLint("NewApi")
	public static void parseJson(String jsonData) {
		// Expects a top-level array of objects and skips every value in them; a read error is
		// printed.
		JsonReader reader = new JsonReader(
				new StringReader(jsonData));

		try {
			reader.beginArray();
			while (reader.hasNext()) {
				reader.beginObject();
				while (reader.hasNext()) {
					String tagName = reader.nextName();
					if (tagName.equals("newsphoto_list")) {

					}

					if (tagName.equals("ad_thumb")) {

					}
					reader.skipValue();

				}
				reader.endObject();
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static Object getJsonData(String jsString) throws JSONException {

		JSONObject rootJO = new JSONObject(jsString);

		JSONArray dataArray = rootJO.getJSONArray("data");

		JSONObject dataJObject = dataArray.getJSONObject(0);
		
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
		return null;

	}

	public static String getDateString(Date date) {
		// Uses the device's default locale, unlike fmtDate's fixed US locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

}

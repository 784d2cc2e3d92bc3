/*
 * Converts between plain objects and org.json JSONObject by reflection over a class's own declared
 * fields, using each field name as the JSON key. BeanToJson copies every readable field into a new
 * object. The JsonToBean overloads parse a string, build an instance through the no-argument
 * constructor and copy values back into it.
 */
package cn.peltevan.yesdk.controllers.utils;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Json 工具类，把对象转化为JSON数据的格式返回
 * 
 */
public class JSON {
	//bean 转 json
	public static JSONObject BeanToJson(Object object) {
		JSONObject new_object = new JSONObject();
		Field[] targetTypeFields = object.getClass().getDeclaredFields();
		for(Field field:targetTypeFields) {
			try {
				field.setAccessible(true);
				// A field whose value cannot be read or put is skipped, so the result may hold
				// fewer keys than the class has fields.
				new_object.put(field.getName(), field.get(object));
			}catch (JSONException | IllegalAccessException e) {}
		}
		return new_object;	
	}
	//json to bean
	@SuppressWarnings({ "unchecked"})
	public static <T> T JsonToBean(Class<?> clazz,String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			return JsonToBean(clazz,jsonObject);
		} catch (JSONException e) {}
		// Reached when the string is not parseable JSON.
		return null;
	}
	@SuppressWarnings({ "unchecked" })
	public static <T> T JsonToBean(Class<?> clazz,JSONObject jsonObject) {
		Object bean = null;
		try {
			bean = clazz.newInstance();
			Field[] targetTypeFields = clazz.getDeclaredFields();
			for(Field field:targetTypeFields) {
				field.setAccessible(true);		
				if(field.getType() == float.class) {
					// float fields need setFloat with the double narrowed; other fields take opt's
					// raw value, which is null when the key is absent.
					field.setFloat(bean, (float)jsonObject.getDouble(field.getName()));
				}else{
					field.set(bean,jsonObject.opt(field.getName()));
				}
			}
		}catch (Exception e) {
		}
		// Any exception ends the loop, so the bean may be only partly filled, or null if
		// construction failed.
		return (T) bean;
	}
}

/*
 * Reads and writes CustomFieldsInAddress as a flat JSON object with the string keys field,
 * shortTitle and value, using LoganSquare's JsonMapper on top of Jackson streaming. _parse checks
 * for an opening brace, then passes each field's value to parseField and skips any nested content.
 * _serialize writes the three keys, and writeStartAndEnd decides whether the surrounding braces
 * are written.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CustomFieldsInAddress$$JsonObjectMapper extends JsonMapper<CustomFieldsInAddress> {

	@Override
	public CustomFieldsInAddress parse(JsonParser jsonParser) throws IOException {
		return _parse(jsonParser);
	}

	/**
	 * When the current value is not an object, it is skipped and null is returned.
	 */
	public static CustomFieldsInAddress _parse(JsonParser jsonParser) throws IOException {
		CustomFieldsInAddress instance = new CustomFieldsInAddress();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();

			parseField(instance, fieldName, jsonParser);
			jsonParser.skipChildren();
		}
		return instance;
	}

	/**
	 * Keys other than the three known ones are ignored. Numbers and booleans are stored as their
	 * text form.
	 */
	public static void parseField(CustomFieldsInAddress instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("field".equals(fieldName)) {
			instance.setField(jsonParser.getValueAsString(null));
		} else if ("shortTitle".equals(fieldName)) {
			instance.setShortTitle(jsonParser.getValueAsString(null));
		} else if ("value".equals(fieldName)) {
			instance.setValue(jsonParser.getValueAsString(null));
		}
	}

	@Override
	public void serialize(CustomFieldsInAddress object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		_serialize(object, jsonGenerator, writeStartAndEnd);
	}

	public static void _serialize(CustomFieldsInAddress object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		// Null values are written as JSON null rather than left out.
		jsonGenerator.writeStringField("field", object.getField());
		jsonGenerator.writeStringField("shortTitle", object.getShortTitle());
		jsonGenerator.writeStringField("value", object.getValue());
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}

}

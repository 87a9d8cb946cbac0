/*
 * Converts CurrentOrderItem objects to and from JSON for the LoganSquare library, using Jackson's
 * streaming parser and generator. parse and serialize hand off to the static _parse and
 * _serialize, which are also called directly for nested objects, as this class does for its
 * GroupModifier, Price and SingleModifier lists. _parse walks one JSON object field by field and
 * passes each value to parseField, which maps snake_case keys onto setters. _serialize writes the
 * fields back under the same keys.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CurrentOrderItem$$JsonObjectMapper extends JsonMapper<CurrentOrderItem> {

	@Override
	public CurrentOrderItem parse(JsonParser jsonParser) throws IOException {
		return _parse(jsonParser);
	}

	/**
	 * Expects the parser to be on or just before the object's START_OBJECT. When it is on any
	 * other value, that value is skipped and null is returned, which is why the list loops in
	 * parseField drop null items.
	 */
	public static CurrentOrderItem _parse(JsonParser jsonParser) throws IOException {
		CurrentOrderItem instance = new CurrentOrderItem();
		// A fresh parser has no current token yet, so one advance is needed to reach the opening
		// brace.
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		// Each pass lands on a FIELD_NAME token, then advances to its value before parseField
		// runs.
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();

			parseField(instance, fieldName, jsonParser);
			// skipChildren moves past any object or array value that parseField ignored, so the
			// next nextToken lands on the following field name. For scalars, and for arrays
			// already read up to END_ARRAY, it does nothing.
			jsonParser.skipChildren();
		}
		return instance;
	}

	/**
	 * Unknown keys match no branch and leave the instance unchanged. A JSON null or scalar where
	 * an array is expected sets that list to null instead of keeping the constructor's empty list.
	 */
	public static void parseField(CurrentOrderItem instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("group_modifiers".equals(fieldName)) {
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<GroupModifier> collection1 = new ArrayList<GroupModifier>();
				// Each nextToken moves onto the next element's first token, and _parse then
				// consumes that element up to its END_OBJECT.
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					GroupModifier collection1Item = GroupModifier$$JsonObjectMapper._parse(jsonParser);
					if (collection1Item != null) {
						collection1.add(collection1Item);
					}
				}
				instance.setGroupModifiers(collection1);
			} else {
				instance.setGroupModifiers(null);
			}
		} else if ("id".equals(fieldName)) {
			instance.setId(jsonParser.getValueAsString(null));
		} else if ("image".equals(fieldName)) {
			instance.setImage(jsonParser.getValueAsString(null));
		} else if ("item_id".equals(fieldName)) {
			instance.setItemID(jsonParser.getValueAsString(null));
		} else if ("pic".equals(fieldName)) {
			instance.setPic(jsonParser.getValueAsString(null));
		} else if ("points".equals(fieldName)) {
			// getValueAsInt yields 0 for a JSON null or for text that is not a number, so such
			// points read as 0. The same applies to quantity below.
			instance.setPoints(jsonParser.getValueAsInt());
		} else if ("price".equals(fieldName)) {
			instance.setPrice(jsonParser.getValueAsDouble());
		} else if ("prices".equals(fieldName)) {
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<Price> collection2 = new ArrayList<Price>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					Price collection2Item = Price$$JsonObjectMapper._parse(jsonParser);
					if (collection2Item != null) {
						collection2.add(collection2Item);
					}
				}
				instance.setPrices(collection2);
			} else {
				instance.setPrices(null);
			}
		} else if ("quantity".equals(fieldName)) {
			instance.setQuantity(jsonParser.getValueAsInt());
		} else if ("single_modifiers".equals(fieldName)) {
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<SingleModifier> collection3 = new ArrayList<SingleModifier>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					SingleModifier collection3Item = SingleModifier$$JsonObjectMapper._parse(jsonParser);
					if (collection3Item != null) {
						collection3.add(collection3Item);
					}
				}
				instance.setSingleModifiers(collection3);
			} else {
				instance.setSingleModifiers(null);
			}
		} else if ("title".equals(fieldName)) {
			instance.setTitle(jsonParser.getValueAsString(null));
		}
	}

	@Override
	public void serialize(CurrentOrderItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		_serialize(object, jsonGenerator, writeStartAndEnd);
	}

	/**
	 * Passing false for writeStartAndEnd lets a caller write these fields inside an object it has
	 * already opened. List elements always get true, so each item is a complete object.
	 */
	public static void _serialize(CurrentOrderItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		List<GroupModifier> collection1Holder = object.getGroupModifiers();
		// A null list is left out entirely, while the null strings below are still written as JSON
		// null.
		if (collection1Holder != null) {
			jsonGenerator.writeFieldName("group_modifiers");
			jsonGenerator.writeStartArray();
			for (GroupModifier collection1HolderElement : collection1Holder) {
				// Null entries are skipped, so a round trip can shorten a list.
				if (collection1HolderElement != null) {
					GroupModifier$$JsonObjectMapper._serialize(collection1HolderElement, jsonGenerator, true);
				}
			}
			jsonGenerator.writeEndArray();
		}
		jsonGenerator.writeStringField("id", object.getId());
		jsonGenerator.writeStringField("image", object.getImage());
		jsonGenerator.writeStringField("item_id", object.getItemID());
		// getPic is used here, not the raw field. An empty pic is therefore written as the image
		// value, or as "" when image is also empty.
		jsonGenerator.writeStringField("pic", object.getPic());
		jsonGenerator.writeNumberField("points", object.getPoints());
		jsonGenerator.writeNumberField("price", object.getPrice());
		List<Price> collection2Holder = object.getPrices();
		if (collection2Holder != null) {
			jsonGenerator.writeFieldName("prices");
			jsonGenerator.writeStartArray();
			for (Price collection2HolderElement : collection2Holder) {
				if (collection2HolderElement != null) {
					Price$$JsonObjectMapper._serialize(collection2HolderElement, jsonGenerator, true);
				}
			}
			jsonGenerator.writeEndArray();
		}
		jsonGenerator.writeNumberField("quantity", object.getQuantity());
		List<SingleModifier> collection3Holder = object.getSingleModifiers();
		if (collection3Holder != null) {
			jsonGenerator.writeFieldName("single_modifiers");
			jsonGenerator.writeStartArray();
			for (SingleModifier collection3HolderElement : collection3Holder) {
				if (collection3HolderElement != null) {
					SingleModifier$$JsonObjectMapper._serialize(collection3HolderElement, jsonGenerator, true);
				}
			}
			jsonGenerator.writeEndArray();
		}
		jsonGenerator.writeStringField("title", object.getTitle());
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}

}

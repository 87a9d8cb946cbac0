/*
 * Converts Choice objects to and from JSON through a LoganSquare JsonMapper that drives Jackson's
 * streaming parser and generator directly. Parsing walks the object one field at a time. Each key
 * goes to parseField, which sets the matching property and hands the nested prices array to the
 * Price mapper. Serializing writes the keys in a fixed order and uses the Price mapper again for
 * each list entry. The instance methods only forward to static helpers, so other mappers can call
 * those helpers directly for nested values.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Choice$$JsonObjectMapper extends JsonMapper<Choice> {

  @Override
  public Choice parse(JsonParser jp) throws IOException {
    return _parse(jp);
  }

  public static Choice _parse(JsonParser jp) throws IOException {
    Choice object = new Choice();
    // A parser that has not been started has no current token, so it is moved to its first one.
    // For a nested value the parser already sits on START_OBJECT.
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // Any non-object value, such as JSON null, a number or an array, is skipped as a whole and
    // gives null. Array loops such as the prices one drop that null.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(object, fieldName, jp);
      // If parseField did not read a key's value, the parser may still sit on the start of an
      // object or array. skipChildren moves past it so the next nextToken lands on the following
      // field name. For scalars it does nothing.
      jp.skipChildren();
    }
    return object;
  }

  public static void parseField(Choice object, String fieldName, JsonParser jp) throws IOException {
    if ("count".equals(fieldName)) {
      object.setCount(jp.getValueAsInt());
    } else if ("default".equals(fieldName)) {
      object.setDefaultChoice(jp.getValueAsBoolean());
    } else if ("description".equals(fieldName)) {
      object.setDescription(jp.getValueAsString(null));
    } else if ("id".equals(fieldName)) {
      object.setId(jp.getValueAsString(null));
    } else if ("order".equals(fieldName)) {
      object.setOrder(jp.getValueAsInt());
    } else if ("picture".equals(fieldName)) {
      object.setPicture(jp.getValueAsString(null));
    } else if ("price".equals(fieldName)) {
      object.setPrice(jp.getValueAsDouble());
    } else if ("prices".equals(fieldName)) {
      // A non-array value, including JSON null, stores null instead of an empty list.
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Price> collection1 = new ArrayList<Price>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          Price item1 = Price$$JsonObjectMapper._parse(jp);
          if(item1 != null) {
            collection1.add(item1);
          }
        }
        object.setPrices(collection1);
      } else {
        object.setPrices(null);
      }
    } else if ("title".equals(fieldName)) {
      object.setTitle(jp.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Choice object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jgen, writeStartAndEnd);
  }

  public static void _serialize(Choice object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    jgen.writeNumberField("count", object.getCount());
    jgen.writeBooleanField("default", object.isDefaultChoice());
    jgen.writeStringField("description", object.getDescription());
    jgen.writeStringField("id", object.getId());
    jgen.writeNumberField("order", object.getOrder());
    jgen.writeStringField("picture", object.getPicture());
    jgen.writeNumberField("price", object.getPrice());

    // Choice.getPrices never returns null, so the prices key is always written, as [] when no list
    // is set.
    List<Price> lst = object.getPrices();
    if (lst != null) {
      jgen.writeFieldName("prices");
      jgen.writeStartArray();
      for (Price item : lst) {
      if (item != null) {
        Price$$JsonObjectMapper._serialize(item, jgen, true);
      }
      }
      jgen.writeEndArray();
    }
    jgen.writeStringField("title", object.getTitle());
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}

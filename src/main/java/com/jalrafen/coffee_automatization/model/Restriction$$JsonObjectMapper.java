/*
 * Maps a Restriction to and from JSON using the LoganSquare JsonMapper contract, where "venues" is
 * the only key handled. _parse steps through an object's fields and hands each value to
 * parseField, which builds the venue list. _serialize writes the list back under the same key.
 * Product's mapper calls the static methods to read and write its nested "restrictions" value.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Restriction$$JsonObjectMapper extends JsonMapper<Restriction> {
  @Override
  public Restriction parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Restriction _parse(JsonParser jsonParser) throws IOException {
    Restriction instance = new Restriction();
    // A parser that has not been advanced has no current token, so it steps once to reach the
    // first one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, such as JSON null, is skipped and gives a null Restriction.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested object or array left by a field this mapper does not handle.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Restriction instance, String fieldName, JsonParser jsonParser) throws IOException {
    {
      if ("venues".equals(fieldName)) {
        
        // A non-array value sets venues to null, and null or non-scalar entries are dropped, so
        // ["a", null] becomes ["a"].
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<String> list = new ArrayList<String>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            String _item;
            
            _item = jsonParser.getValueAsString(null);
            if (_item != null) {
              list.add(_item);
            }
          }
          instance.setVenues(list);
        } else {
          instance.setVenues(null);
        }
      }
    }
  }

  @Override
  public void serialize(Restriction object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  /**
   * With writeStartAndEnd false, the caller must open and close the enclosing object.
   */
  public static void _serialize(Restriction object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
    List<String> lslist = object.getVenues();
    // A null venue list leaves the key out, and an empty list is written as [].
    if (lslist != null) {
      jsonGenerator.writeFieldName("venues");
      jsonGenerator.writeStartArray();
      for (String lslistItem : lslist) {
        jsonGenerator.writeString(lslistItem);
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

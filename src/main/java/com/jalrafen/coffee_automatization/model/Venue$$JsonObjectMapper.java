/*
 * Converts Venue objects to and from JSON with the Jackson streaming API, serving as the
 * LoganSquare JsonMapper for Venue. parse and serialize simply forward to the static _parse and
 * _serialize, which can also be called directly when a Venue is nested inside another object.
 * _parse walks one JSON object token by token and hands each key to parseField, which maps known
 * keys onto Venue setters and passes delivery entries to the DeliveryType mapper. _serialize
 * writes the fields back under the same keys. The parser must be positioned at, or just before,
 * the object's opening brace.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Venue$$JsonObjectMapper extends JsonMapper<Venue> {

  @Override
  public Venue parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  /**
   * Returns null, not an empty Venue, when the current value is not an object. For input [1,2] the
   * whole array is skipped, so the caller's parser ends on its closing bracket.
   */
  public static Venue _parse(JsonParser jsonParser) throws IOException {
    Venue instance = new Venue();
    // A fresh parser has no current token yet, so one step is taken to reach the first token. A
    // parser already on a token, as when nested, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name, steps onto its value and lets parseField consume it.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // skipChildren moves only when the current token starts an object or array. It skips the
      // whole value of an unknown key, and does nothing after a scalar or after parseField has
      // consumed an array up to its END_ARRAY.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Dispatches on the exact, case-sensitive key. Unknown keys are ignored without error and leave
   * the Venue's defaults in place. The parser must already be on the value token.
   */
  public static void parseField(Venue instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("address".equals(fieldName)) {
      // getValueAsString(null) yields null for JSON null or for an object or array, and the text
      // form of a number or boolean.
      instance.setAddress(jsonParser.getValueAsString(null));
    } else if ("called_phone".equals(fieldName)) {
      instance.setCalledPhone(jsonParser.getValueAsString(null));
    } else if ("company_namespace".equals(fieldName)) {
      instance.setCompanyNamespace(jsonParser.getValueAsString(null));
    } else if ("coordinates".equals(fieldName)) {
      instance.setCoordinates(jsonParser.getValueAsString(null));
    } else if ("currencyIsoName".equals(fieldName)) {
      instance.setCurrencyIsoName(jsonParser.getValueAsString(null));
    } else if ("deliveries".equals(fieldName)) {
      // Anything other than an array, including JSON null, sets the list to null rather than
      // leaving the default.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<DeliveryType> list = new ArrayList<DeliveryType>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is parsed by the DeliveryType mapper starting from its own opening token,
          // and elements for which it returns null are dropped.
          DeliveryType _item = DeliveryType$$JsonObjectMapper._parse(jsonParser);
          if(_item != null){
            list.add(_item);
          }
        }
        instance.setDeliveryTypes(list);
      } else {
        instance.setDeliveryTypes(null);
      }
    } else if ("distance".equals(fieldName)) {
      // A non-numeric or null value falls back to 0.0 through getValueAsDouble's default.
      instance.setDistance(jsonParser.getValueAsDouble());
    } else if ("extra_info".equals(fieldName)) {
      instance.setExtraInfo(jsonParser.getValueAsString(null));
    } else if ("homePage".equals(fieldName)) {
      instance.setHomePage(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("is_open".equals(fieldName)) {
      // getValueAsBoolean treats true or a nonzero integer as true and gives false for anything
      // else, including null.
      instance.setIs_open(jsonParser.getValueAsBoolean());
    } else if ("lat".equals(fieldName)) {
      instance.setLat(jsonParser.getValueAsDouble());
    } else if ("lon".equals(fieldName)) {
      instance.setLon(jsonParser.getValueAsDouble());
    } else if ("phone".equals(fieldName)) {
      instance.setPhone(jsonParser.getValueAsString(null));
    } else if ("pic".equals(fieldName)) {
      instance.setPic(jsonParser.getValueAsString(null));
    } else if ("schedule".equals(fieldName)) {
      instance.setSchedule(jsonParser.getValueAsString(null));
    } else if ("schedule_str".equals(fieldName)) {
      instance.setScheduleString(jsonParser.getValueAsString(null));
    } else if ("takeout_only".equals(fieldName)) {
      instance.setTakeout_only(jsonParser.getValueAsBoolean());
    } else if ("time_breaks_str".equals(fieldName)) {
      // Uses the same array handling as deliveries: a non-array value sets null, and null entries
      // are dropped, so ["a",null,"b"] becomes [a, b].
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String _item = jsonParser.getValueAsString(null);
          if(_item != null){
            list.add(_item);
          }
        }
        instance.setTimeBreaksStr(list);
      } else {
        instance.setTimeBreaksStr(null);
      }
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString(null));
    } else if ("workTime".equals(fieldName)) {
      instance.setWorkTime(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Venue object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  /**
   * With writeStartAndEnd false only the fields are written, so a caller can place them inside an
   * object it opened itself. object must not be null.
   */
  public static void _serialize(Venue object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Jackson writes a null string as JSON null, so every string key appears in the output even
    // when it is unset.
    jsonGenerator.writeStringField("address", object.getAddress());
    jsonGenerator.writeStringField("called_phone", object.getCalledPhone());
    jsonGenerator.writeStringField("company_namespace", object.getCompanyNamespace());
    jsonGenerator.writeStringField("coordinates", object.getCoordinates());
    jsonGenerator.writeStringField("currencyIsoName", object.getCurrencyIsoName());
    List<DeliveryType> lValue = object.getDeliveryTypes();
    // A null list omits the deliveries key entirely, and on parse an absent key leaves
    // deliveryTypes at its null default. Null elements are skipped.
    if (lValue != null) {
      jsonGenerator.writeFieldName("deliveries");
      jsonGenerator.writeStartArray();
      for (DeliveryType _item : lValue) {
        if(_item != null){
          DeliveryType$$JsonObjectMapper._serialize(_item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    // Primitive fields are always written, so an unset distance, lat or lon appears as 0.0 and an
    // unset flag as false.
    jsonGenerator.writeNumberField("distance", object.getDistance());
    jsonGenerator.writeStringField("extra_info", object.getExtraInfo());
    jsonGenerator.writeStringField("homePage", object.getHomePage());
    jsonGenerator.writeStringField("id", object.getId());
    jsonGenerator.writeBooleanField("is_open", object.isIs_open());
    jsonGenerator.writeNumberField("lat", object.getLat());
    jsonGenerator.writeNumberField("lon", object.getLon());
    jsonGenerator.writeStringField("phone", object.getPhone());
    jsonGenerator.writeStringField("pic", object.getPic());
    jsonGenerator.writeStringField("schedule", object.getSchedule());
    jsonGenerator.writeStringField("schedule_str", object.getScheduleString());
    jsonGenerator.writeBooleanField("takeout_only", object.isTakeout_only());
    List<String> lValue1 = object.getTimeBreaksStr();
    // A null list omits the key, but on parse an absent time_breaks_str leaves the Venue's
    // empty-list default, so null comes back as an empty list.
    if (lValue1 != null) {
      jsonGenerator.writeFieldName("time_breaks_str");
      jsonGenerator.writeStartArray();
      // Null entries are written here as JSON null, although _parse drops them when reading back.
      for (String _item : lValue1) {
        jsonGenerator.writeString(_item);
      }
      jsonGenerator.writeEndArray();
    }

    jsonGenerator.writeStringField("title", object.getTitle());
    jsonGenerator.writeStringField("workTime", object.getWorkTime());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

/*
 * Converts Validation objects to and from JSON for LoganSquare, streaming over Jackson. _parse
 * loops over the object's fields, and parseField maps each known snake_case key to a setter.
 * Nested values go to the ValidateItem, CurrentOrderItem, ValidatePromo and SelectableGift
 * mappers, and unknown keys are ignored. _serialize writes the same keys back. It always emits the
 * scalar fields and leaves out the lists and the selectable gift when they are null.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Validation$$JsonObjectMapper extends JsonMapper<Validation> {
  @Override
  public Validation parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Validation _parse(JsonParser jsonParser) throws IOException {
    Validation object = new Validation();
    // Advances onto the first token when the parser has not been started yet.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as JSON null or an array, is skipped and null is
    // returned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name, steps to its value and lets parseField consume it. It then
    // skips any nested structure that an unrecognized key left unread.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return object;
  }

  public static void parseField(Validation object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("delivery_sum_str".equals(fieldName)) {
      // getValueAsString(null) leaves the delivery text null when the value is JSON null or a
      // structure rather than a scalar.
      object.setDeliveryString(jsonParser.getValueAsString(null));
    } else if ("delivery_sum".equals(fieldName)) {
      // getValueAsDouble returns 0.0 for values it cannot convert, so a malformed sum reads as
      // zero.
      object.setDeliverySum(jsonParser.getValueAsDouble());
    } else if ("errors".equals(fieldName)) {
      // Only a JSON array builds a list; any other value, JSON null included, sets errors to null.
      // Elements that read as null are dropped, so ["a", null] gives a one-element list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item1 = jsonParser.getValueAsString(null);
          if (item1 != null) {
            collection1.add(item1);
          }
        }
        object.setErrors(collection1);
      } else {
        object.setErrors(null);
      }
    } else if ("full_points".equals(fieldName)) {
      object.setFullPoints(jsonParser.getValueAsInt());
    } else if ("items".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ValidateItem> collection2 = new ArrayList<ValidateItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element goes through the nested mapper, which returns null for elements that are
          // not objects; those are left out of the list.
          ValidateItem item2 = ValidateItem$$JsonObjectMapper._parse(jsonParser);
          if (item2 != null) {
            collection2.add(item2);
          }
        }
        object.setItems(collection2);
      } else {
        object.setItems(null);
      }
    } else if ("max_wallet_payment".equals(fieldName)) {
      object.setMaxWalletPayment(jsonParser.getValueAsDouble());
    } else if ("more_gift".equals(fieldName)) {
      object.setMoreGift(jsonParser.getValueAsBoolean());
    } else if ("new_order_gifts".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CurrentOrderItem> collection3 = new ArrayList<CurrentOrderItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          CurrentOrderItem item3 = CurrentOrderItem$$JsonObjectMapper._parse(jsonParser);
          if (item3 != null) {
            collection3.add(item3);
          }
        }
        object.setNewOrderGifts(collection3);
      } else {
        object.setNewOrderGifts(null);
      }
    } else if ("promos".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ValidatePromo> collection4 = new ArrayList<ValidatePromo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ValidatePromo item4 = ValidatePromo$$JsonObjectMapper._parse(jsonParser);
          if (item4 != null) {
            collection4.add(item4);
          }
        }
        object.setPromos(collection4);
      } else {
        object.setPromos(null);
      }
    } else if ("rest_points".equals(fieldName)) {
      object.setRestPoints(jsonParser.getValueAsInt());
    } else if ("selectable_gifts".equals(fieldName)) {
      // selectable_gifts is read as one object, not a list.
      object.setSelectableGifts(SelectableGift$$JsonObjectMapper._parse(jsonParser));
    } else if ("total_sum".equals(fieldName)) {
      // The JSON key total_sum lands in the sum field.
      object.setSum(jsonParser.getValueAsDouble());
    } else if ("valid".equals(fieldName)) {
      object.setValid(jsonParser.getValueAsBoolean());
    } else if ("wallet_balance".equals(fieldName)) {
      object.setWalletBalance(jsonParser.getValueAsDouble());
    } else if ("wallet_cash_back".equals(fieldName)) {
      object.setWalletCasheBack(jsonParser.getValueAsDouble());
    }
  }

  @Override
  public void serialize(Validation object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Validation object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // writeStringField emits JSON null when the delivery string is null, so this key is always
    // present.
    jsonGenerator.writeStringField("delivery_sum_str", object.getDeliveryString());
    jsonGenerator.writeNumberField("delivery_sum", object.getDeliverySum());
    // List fields are written only when they are non-null; an empty list still yields an empty
    // array.
    List<String> loggingIdCollection = object.getErrors();
    if (loggingIdCollection != null) {
      jsonGenerator.writeFieldName("errors");
      jsonGenerator.writeStartArray();
      // Null strings inside errors are written as JSON null. Null objects in the other lists are
      // skipped instead.
      for (String loggingId : loggingIdCollection) {
        jsonGenerator.writeString(loggingId);
      }
      jsonGenerator.writeEndArray();
    }

    jsonGenerator.writeNumberField("full_points", object.getFullPoints());
    List<ValidateItem> loggingIdCollection1 = object.getItems();
    if (loggingIdCollection1 != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      for (ValidateItem loggingId : loggingIdCollection1) {
        // Null elements are skipped so the nested mapper never receives a null object.
        if (loggingId != null) {
          ValidateItem$$JsonObjectMapper._serialize(loggingId, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    jsonGenerator.writeNumberField("max_wallet_payment", object.getMaxWalletPayment());
    jsonGenerator.writeBooleanField("more_gift", object.isMoreGift());
    List<CurrentOrderItem> loggingIdCollection2 = object.getNewOrderGifts();
    if (loggingIdCollection2 != null) {
      jsonGenerator.writeFieldName("new_order_gifts");
      jsonGenerator.writeStartArray();
      for (CurrentOrderItem loggingId : loggingIdCollection2) {
        if (loggingId != null) {
          CurrentOrderItem$$JsonObjectMapper._serialize(loggingId, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    List<ValidatePromo> loggingIdCollection3 = object.getPromos();
    if (loggingIdCollection3 != null) {
      jsonGenerator.writeFieldName("promos");
      jsonGenerator.writeStartArray();
      for (ValidatePromo loggingId : loggingIdCollection3) {
        if (loggingId != null) {
          ValidatePromo$$JsonObjectMapper._serialize(loggingId, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    jsonGenerator.writeNumberField("rest_points", object.getRestPoints());
    // The selectable gift is written as one nested object and is left out entirely when null.
    if (object.getSelectableGifts() != null) {
      jsonGenerator.writeFieldName("selectable_gifts");
      SelectableGift$$JsonObjectMapper._serialize(object.getSelectableGifts(), jsonGenerator, true);
    }

    // sum is written under total_sum, mirroring the parse mapping.
    jsonGenerator.writeNumberField("total_sum", object.getSum());
    jsonGenerator.writeBooleanField("valid", object.isValid());
    jsonGenerator.writeNumberField("wallet_balance", object.getWalletBalance());
    jsonGenerator.writeNumberField("wallet_cash_back", object.getWalletCasheBack());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}

/*
 * Connects LoganSquare fields to hand-kept mappers by wrapping each mapper's static _parse and
 * _serialize methods in a TypeConverter. ListConverter holds the shared array logic, and each list
 * subclass supplies only how to read or write one element. The single-object converters call their
 * mapper directly. When parsing, the parser must already sit on the value's first token; when
 * serializing, a null value writes nothing, not even the field name.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Type converters for @JsonField fields whose type has a checked-in mapper instead of a
 * @JsonObject annotation (Product, Choice, Restriction, Venue, CustomFieldsInAddress). The
 * annotation processor would otherwise look those types up as registered converters at run time.
 * Lists follow the checked-in mappers: a non-array value reads as null, null elements are dropped,
 * a null list is left out.
 */
public final class MapperTypeConverters {

    /**
     * Serves only as a holder for the nested converter classes and is never instantiated.
     */
    private MapperTypeConverters() {
    }

    /**
     * Template for list converters: parse and serialize walk the JSON array and hand each element
     * to parseItem or serializeItem.
     */
    public abstract static class ListConverter<T> implements TypeConverter<List<T>> {

        protected abstract T parseItem(JsonParser jsonParser) throws IOException;

        protected abstract void serializeItem(T item, JsonGenerator jsonGenerator) throws IOException;

        @Override
        public List<T> parse(JsonParser jsonParser) throws IOException {
            // Anything other than an array start, including a JSON null, yields a null list rather
            // than an empty one.
            if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
                return null;
            }
            List<T> list = new ArrayList<>();
            // Each nextToken call moves onto the next element's first token, and parseItem
            // consumes that element; the loop ends when the token read is the closing bracket. For
            // a two-element array, parseItem runs twice, and a result of null is not added.
            while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                T item = parseItem(jsonParser);
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        }

        @Override
        public void serialize(List<T> list, String fieldName, boolean writeFieldName, JsonGenerator jsonGenerator) throws IOException {
            // A null list writes neither the field name nor a value, so the field is simply absent
            // from the output.
            if (list == null) {
                return;
            }
            // When writeFieldName is false the caller wants only the value, for example an element
            // inside an enclosing array.
            if (writeFieldName) {
                jsonGenerator.writeFieldName(fieldName);
            }
            jsonGenerator.writeStartArray();
            for (T item : list) {
                // Null elements are skipped, so the list [a, null, b] is written as a two-element
                // array.
                if (item != null) {
                    serializeItem(item, jsonGenerator);
                }
            }
            jsonGenerator.writeEndArray();
        }
    }

    public static class ProductList extends ListConverter<Product> {
        @Override
        protected Product parseItem(JsonParser jsonParser) throws IOException {
            return Product$$JsonObjectMapper._parse(jsonParser);
        }

        @Override
        protected void serializeItem(Product item, JsonGenerator jsonGenerator) throws IOException {
            // Passing true makes the mapper write the element's own object start and end markers,
            // since each array element must be a complete object.
            Product$$JsonObjectMapper._serialize(item, jsonGenerator, true);
        }
    }

    public static class ChoiceList extends ListConverter<Choice> {
        @Override
        protected Choice parseItem(JsonParser jsonParser) throws IOException {
            return Choice$$JsonObjectMapper._parse(jsonParser);
        }

        @Override
        protected void serializeItem(Choice item, JsonGenerator jsonGenerator) throws IOException {
            Choice$$JsonObjectMapper._serialize(item, jsonGenerator, true);
        }
    }

    public static class CustomFieldsList extends ListConverter<CustomFieldsInAddress> {
        @Override
        protected CustomFieldsInAddress parseItem(JsonParser jsonParser) throws IOException {
            return CustomFieldsInAddress$$JsonObjectMapper._parse(jsonParser);
        }

        @Override
        protected void serializeItem(CustomFieldsInAddress item, JsonGenerator jsonGenerator) throws IOException {
            CustomFieldsInAddress$$JsonObjectMapper._serialize(item, jsonGenerator, true);
        }
    }

    /**
     * Converts a single Restriction value; unlike the list converters it hands parsing straight to
     * the mapper, so how a JSON null is read depends on that mapper.
     */
    public static class RestrictionConverter implements TypeConverter<Restriction> {
        @Override
        public Restriction parse(JsonParser jsonParser) throws IOException {
            return Restriction$$JsonObjectMapper._parse(jsonParser);
        }

        @Override
        public void serialize(Restriction object, String fieldName, boolean writeFieldName, JsonGenerator jsonGenerator) throws IOException {
            // Same rule as ListConverter.serialize: a null value leaves the field out entirely.
            if (object == null) {
                return;
            }
            if (writeFieldName) {
                jsonGenerator.writeFieldName(fieldName);
            }
            Restriction$$JsonObjectMapper._serialize(object, jsonGenerator, true);
        }
    }

    /**
     * Venue counterpart of RestrictionConverter, with the same handling of null values and field
     * names.
     */
    public static class VenueConverter implements TypeConverter<Venue> {
        @Override
        public Venue parse(JsonParser jsonParser) throws IOException {
            return Venue$$JsonObjectMapper._parse(jsonParser);
        }

        @Override
        public void serialize(Venue object, String fieldName, boolean writeFieldName, JsonGenerator jsonGenerator) throws IOException {
            if (object == null) {
                return;
            }
            if (writeFieldName) {
                jsonGenerator.writeFieldName(fieldName);
            }
            Venue$$JsonObjectMapper._serialize(object, jsonGenerator, true);
        }
    }
}

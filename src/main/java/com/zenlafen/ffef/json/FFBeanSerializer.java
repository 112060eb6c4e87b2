/*
 * Writes beans as JSON with a "clazz" field first, holding the class name mapped through
 * FFObjectMapper.getClazzFromClassName. Each property is then routed by its value. Byte arrays are
 * left out of the JSON and kept per bean in a static identity map that callers read back with
 * getPendingBlobs. Values whose metadata has an ffUrl are collected as FFRef entries and written
 * last, as an "ffRefs" array of name, type and url objects. Everything else goes through the
 * normal property writer or the active filter.
 */
package com.zenlafen.ffef.json;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFMetaData;
import com.zenlafen.ffef.ZenlaFen;
import com.zenlafen.ffef.impl.FFRef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.ser.AnyGetterWriter;
import org.codehaus.jackson.map.ser.BeanPropertyFilter;
import org.codehaus.jackson.map.ser.BeanPropertyWriter;
import org.codehaus.jackson.map.ser.BeanSerializer;
import org.codehaus.jackson.type.JavaType;

public class FFBeanSerializer extends BeanSerializer {
	/**
	 * Metadata source that decides which values are references and supplies their URLs.
	 */
	private ZenlaFen ff;
    /**
     * Only its class is used, to recognise serializers that handle byte[] so that null blob fields
     * are left out.
     */
    private static Object byteArray = new byte[0];
    /**
     * Keyed by bean identity rather than equals, so two equal beans keep separate blobs; the map
     * is shared by all serializer instances, and this class never removes entries.
     */
    private static final Map<Object, HashMap<String, byte[]>> pendingBlobs = Collections.synchronizedMap(new IdentityHashMap<Object, HashMap<String, byte[]>>());

	public FFBeanSerializer(JavaType type, BeanPropertyWriter[] props,
			BeanPropertyWriter[] filteredProps, AnyGetterWriter anyGetterWriter, Object _filterId, ZenlaFen ff) {
		super(type, props, filteredProps, anyGetterWriter, _filterId);
		this.ff = ff;
	}

    /*
    /**********************************************************
    /* Standard methods
    /**********************************************************
     */
    
    /**
     * Main serialization method that will delegate actual output to
     * configured
     * {@link BeanPropertyWriter} instances.
     */
    @Override
    protected void serializeFields(Object bean, JsonGenerator jgen, SerializerProvider provider)
            throws IOException
    {
    	// Both Jackson entry points share one body; the flag only decides whether a property
    	// filter is consulted.
    	serializeFields(bean, jgen, provider, false);
    }
    
    @Override
    protected void serializeFieldsFiltered(Object bean, JsonGenerator jgen, SerializerProvider provider)
            throws IOException
    {
    	serializeFields(bean, jgen, provider, true);
    }

    protected void serializeFields(Object bean, JsonGenerator jgen, SerializerProvider provider, boolean filtered)
            throws IOException
    {
        final BeanPropertyWriter[] props;
        // The view-specific property list is used only when both a serialization view is active
        // and filtered properties exist.
        if (_filteredProps != null && provider.getSerializationView() != null) {
            props = _filteredProps;
        } else {
            props = _props;
        }
        final BeanPropertyFilter filter;
        if (filtered) {
            filter = findFilter(provider);
        } else {
            filter = null;
        }
        // Counts the properties visited so the error handlers can name the failing one; once it
        // reaches props.length the failure is reported as "[anySetter]".
        int i = 0;
        try {
			try {
				// The method may throw only IOException, so an FFException from the clazz mapping
				// is wrapped in one.
				jgen.writeStringField("clazz", FFObjectMapper.getClazzFromClassName(bean.getClass().getName()));
			} catch (FFException fe) {
				throw new IOException(fe);
			}
            ArrayList<FFRef> refs = new ArrayList<FFRef>();
            
            for (int ii = 0, len = props.length; ii < len; i++, ii++) {
                BeanPropertyWriter prop = props[ii];
                if (prop != null) { // can have nulls in filtered list
                    Object value = prop.get(bean);
                    FFMetaData valueMD = ff.getMetaDataForObj(value);
                    boolean valueIsFFO = false;
                    // A value counts as an FF object only when it has metadata and that metadata
                    // carries a URL; a value with metadata but no URL is serialized inline.
                    if (valueMD != null && valueMD.getFfUrl() != null) valueIsFFO = true;

                    // A null byte[] field is omitted entirely, while any other null is written as
                    // usual.
                    if (value == null) {
                        if (prop.getSerializer() != null && 
                        prop.getSerializer().handledType() == byteArray.getClass()) // Blob, ignore
                        	; // do nothing
                        else 
                        	if (filter == null) {
                        	prop.serializeAsField(bean, jgen, provider);
                    	} else {
                    		filter.serializeAsField(bean, jgen, provider, prop);
                    	}
                    } else if (value.getClass() == byte[].class) {
                    	// Blobs never appear in the JSON; they are stored under the property name
                    	// for the bean being written.
                    	addPendingBlob(bean, prop.getName(), (byte[])value);
                    } else  if (valueIsFFO) {
                    	// A reference value is emitted only through ffRefs, never inline under its
                    	// own property name.
                    	refs.add(new FFRef(prop.getName(), "FFO", null, value));
                    } else  if (filter == null) {
                        prop.serializeAsField(bean, jgen, provider);
                    } else {
                        filter.serializeAsField(bean, jgen, provider, prop);
                    }
                }
            }
            if (_anyGetterWriter != null) {
                _anyGetterWriter.getAndSerialize(bean, jgen, provider);
            }
            // References are written after the any-getter output, so ffRefs is always the last
            // field.
            serializeRefs(jgen, refs);
        } catch (Exception e) {
            String name = (i == props.length) ? "[anySetter]" : props[i].getName();
            wrapAndThrow(provider,e, bean, name);
        } catch (StackOverflowError e) {
            JsonMappingException mapE = new JsonMappingException("Infinite recursion (StackOverflowError)");
            String name = (i == props.length) ? "[anySetter]" : props[i].getName();
            mapE.prependPath(new JsonMappingException.Reference(bean, name));
            throw mapE;
        }
    }

    /**
     * A property "owner" holding an FF object yields {"name":"owner","type":"FFO","url":<its
     * ffUrl>}; an empty list writes nothing, and a null reference value aborts with an
     * IOException.
     */
    private void serializeRefs(JsonGenerator jgen, ArrayList<FFRef> refs) throws IOException, FFException {
			if (refs != null && refs.size() > 0) {
				jgen.writeFieldName("ffRefs");
				jgen.writeStartArray();

				for (FFRef ref : refs) {
					if (ref.getValue() == null) {
						throw new IOException("FFBeanSerializer asked to serialize reference, but the reference value is null");
					}
					jgen.writeStartObject();
					jgen.writeFieldName("name");
					jgen.writeString(ref.getName());

					jgen.writeFieldName("type");
					jgen.writeString("FFO");

					jgen.writeFieldName("url");
					FFMetaData md = this.ff.getMetaDataOrThrowException(ref.getValue());
					jgen.writeString(md.getFfUrl());

					jgen.writeEndObject();
				}

				jgen.writeEndArray();
			}
    }

    /*
    /**********************************************************
    /* Debug support
    /**********************************************************
     */

    public String toString() {
        return "FFBeanSerializer for "+handledType().getName();
    }

    
    /*
    /**********************************************************
    /* FF-specific
    /**********************************************************
     */
    
    public void addPendingBlob(Object bean, String fieldName, byte[] blob) {
    	if (ff.isDebug()) {
    		System.out.println("FFBeanSerializer adding pending blob for field name " + fieldName + " - blob length is " + blob.length);
    	}
    	// The per-bean map is created on the first blob; a second blob for the same field name
    	// replaces the first.
    	HashMap<String, byte[]> m = getPendingBlobs(bean);
    	if (m == null) {
    		m = new HashMap<String, byte[]>();
    		pendingBlobs.put(bean, m);
    	}
    	m.put(fieldName, blob);    	
    }
    
    /**
     * Returns null when no blob was recorded for that exact bean instance.
     */
    public static HashMap<String, byte[]> getPendingBlobs(Object bean) {
    	return pendingBlobs.get(bean);
    }
}

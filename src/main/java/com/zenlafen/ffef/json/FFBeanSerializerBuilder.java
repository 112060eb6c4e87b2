/*
 * Turns the properties collected for a bean into an FFBeanSerializer that carries the ZenlaFen
 * instance, in place of Jackson's plain BeanSerializer.
 */
package com.zenlafen.ffef.json;

import com.zenlafen.ffef.ZenlaFen;

import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.introspect.BasicBeanDescription;
import org.codehaus.jackson.map.ser.BeanPropertyWriter;
import org.codehaus.jackson.map.ser.BeanSerializer;
import org.codehaus.jackson.map.ser.BeanSerializerBuilder;

public class FFBeanSerializerBuilder extends BeanSerializerBuilder {
	private ZenlaFen ff;
	public FFBeanSerializerBuilder(BasicBeanDescription beanDesc, ZenlaFen ff) {
		super(beanDesc);
		this.ff = ff;
	}

	@Override
	public JsonSerializer<?> build() {
        BeanPropertyWriter[] props;
        // With no properties and no any-getter, no serializer is made and null is returned; an
        // any-getter alone gets an empty property array.
        if (_properties == null || _properties.isEmpty()) {
                    if (_anyGetter == null) {
                        return null;
                    }
            props = new BeanPropertyWriter[0];
        } else {
            props = _properties.toArray(new BeanPropertyWriter[_properties.size()]);
        }
	    return new FFBeanSerializer(_beanDesc.getType(), props, _filteredProperties, _anyGetter, _filterId, ff);
	}

	@Override
	public BeanSerializer createDummy() {
        System.err.println("FFBeanSerializerBuilder doesn't know how to createDummy()");
        throw new RuntimeException("FFBeanSerializerBuilder doesn't know how to createDummy()");
	}

}

/*
 * Serializer factory that routes every bean through FFBeanSerializerBuilder, so beans are written
 * by FFBeanSerializer with the given ZenlaFen.
 */
package com.zenlafen.ffef.json;

import com.zenlafen.ffef.ZenlaFen;

import org.codehaus.jackson.map.introspect.BasicBeanDescription;
import org.codehaus.jackson.map.ser.BeanSerializerBuilder;
import org.codehaus.jackson.map.ser.BeanSerializerFactory;

public class FFBeanSerializerFactory extends BeanSerializerFactory {
	private ZenlaFen ff;

	public FFBeanSerializerFactory(ZenlaFen ff) {
		super(null);
		this.ff = ff;
	}

	@Override
	protected BeanSerializerBuilder constructBeanSerializerBuilder(BasicBeanDescription beanDesc) {
		return new FFBeanSerializerBuilder(beanDesc, ff);
	}

}

/*
 * Type ids are treated as clazz values and converted by FFObjectMapper.getClassNameFromClazz into
 * class names before Jackson's class-name resolution.
 */
package com.zenlafen.ffef.json;

import org.codehaus.jackson.map.jsontype.impl.ClassNameIdResolver;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

public class FFClassNameIdResolver extends ClassNameIdResolver {
	public FFClassNameIdResolver(JavaType baseType, TypeFactory typeFactory) {
		super(baseType, typeFactory);
	}

	@Override
	public JavaType typeFromId(String id) {
		return super.typeFromId(FFObjectMapper.getClassNameFromClazz(id));
	}

}

/*
 * Makes every bean deserializer built for an FFObjectMapper an FFBeanDeserializer, by handing the
 * mapper from this factory to FFBeanDeserializerBuilder and from there to each deserializer. While
 * reading a JSON object, the deserializer looks up each field name in the property map of the
 * FFMetaData deserializer, kept in a static field shared by all instances. Matching fields are
 * written into the bean's FFMetaData, which is fetched or created through ffom.getFf(), and a
 * non-empty ffRefs list is queued on the mapper for loading. A field the bean itself also declares
 * gets the same value. The remaining fields follow Jackson's ignore, any-setter or
 * unknown-property handling. The static map is filled only when an FFMetaData deserializer is
 * built with a mapper, so that must happen before any other bean type is read.
 */
package com.zenlafen.ffef.json;

import com.zenlafen.ffef.FFMetaData;
import com.zenlafen.ffef.impl.FFRef;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.BeanDescription;
import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.DeserializerFactory;
import org.codehaus.jackson.map.DeserializerFactory.Config;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.deser.BeanDeserializer;
import org.codehaus.jackson.map.deser.BeanDeserializerBuilder;
import org.codehaus.jackson.map.deser.BeanDeserializerFactory;
import org.codehaus.jackson.map.deser.SettableAnyProperty;
import org.codehaus.jackson.map.deser.SettableBeanProperty;
import org.codehaus.jackson.map.deser.ValueInstantiator;
import org.codehaus.jackson.map.deser.impl.BeanPropertyMap;
import org.codehaus.jackson.map.deser.impl.CreatorCollector;
import org.codehaus.jackson.map.deser.impl.ValueInjector;
import org.codehaus.jackson.map.introspect.AnnotatedClass;
import org.codehaus.jackson.map.introspect.BasicBeanDescription;
import org.codehaus.jackson.type.JavaType;

/**
 * Extension of Jackson's Bean Deserializer Factory that is Fat Fractal aware.<br>
 * It handles metadata for FFO's.
 * 
 */
public class FFBeanDeserializerFactory extends BeanDeserializerFactory {
	/**
	 * Mapper passed on to every builder and deserializer; it supplies the ZenlaFen instance for
	 * metadata lookups and the queue that loads ffRefs.
	 */
	private FFObjectMapper ffom = null;
	
	public FFBeanDeserializerFactory(FFObjectMapper ffom) {
		super();
		this.ffom = ffom;
	}
	
	public FFBeanDeserializerFactory(Config config, FFObjectMapper ffom) {
		super(config);
		this.ffom = ffom;
	}

	@Override
	public DeserializerFactory withConfig(Config config) {
		// An identical config reuses this factory; any other config yields a new FF factory
		// carrying the same mapper, so reconfiguration still builds FF deserializers.
		if (_factoryConfig == config) {
            return this;
        }
        return new FFBeanDeserializerFactory(config, ffom);
	}

	/**
	 * Builder that differs from Jackson's only in what build returns; it carries the mapper from
	 * the factory to the deserializer.
	 */
	public static class FFBeanDeserializerBuilder extends BeanDeserializerBuilder {
		private FFObjectMapper ffom = null;
		
		public FFBeanDeserializerBuilder(FFObjectMapper ffom, BasicBeanDescription beanDesc) {
			super(beanDesc);
			this.ffom = ffom;
		}

		@Override
		public JsonDeserializer<?> build(BeanProperty property)
		{
			// The property map is built and indexed from the collected properties, then handed
			// with every other collected piece to the mapper-taking constructor, the only one that
			// records the shared FFMetaData map.
			BeanPropertyMap propertyMap = new BeanPropertyMap(_properties.values());
			propertyMap.assignIndexes();

			FFBeanDeserializer ffd = new FFBeanDeserializer(ffom, _beanDesc,
					property, _valueInstantiator, propertyMap, 
					_backRefProperties, _ignorableProps, _ignoreAllUnknown,
							_anySetter, _injectables);
			return ffd;
		}
	};

	@Override
	protected BeanDeserializerBuilder constructBeanDeserializerBuilder(BasicBeanDescription beanDesc) {
		// Jackson calls this hook for each bean type, so returning the FF builder here is what
		// sends every bean through FFBeanDeserializer.
		return new FFBeanDeserializerBuilder(ffom, beanDesc);
	}

	public static class FFBeanDeserializer extends BeanDeserializer {
		/**
		 * Property map of the first FFMetaData deserializer constructed with a mapper; it is
		 * shared by all instances, consulted for every field of non-FFMetaData beans, and null
		 * until such a deserializer exists.
		 */
		private static BeanPropertyMap ffMetaDataProps = null;
		/**
		 * Bean property named ffRefs seen first while reading, taken from whichever bean type
		 * reads it first and never replaced afterwards.
		 */
		private static SettableBeanProperty ffRefProp = null;
		/**
		 * Set only by the mapper-taking constructor; the other constructors leave it null.
		 */
		private FFObjectMapper ffom = null;

		/**
		 * This constructor and the other ones without a mapper neither set ffom nor touch
		 * ffMetaDataProps.
		 */
		public FFBeanDeserializer(AnnotatedClass ac,
								  JavaType baseType,
								  BeanProperty property,
								  CreatorCollector creators,
								  BeanPropertyMap beanProperties,
								  Map<String,SettableBeanProperty> backRefs,
								  HashSet<String> ignorableProps, 
								  boolean ignoreAllUnknown,
								  SettableAnyProperty anySetter) {
			super(ac, baseType, property, creators, beanProperties, backRefs,
					ignorableProps, ignoreAllUnknown, anySetter);
		}
		
		protected FFBeanDeserializer(AnnotatedClass ac, JavaType valueType, BeanProperty property, ValueInstantiator valueInstantiator,
									 BeanPropertyMap beanProperties, Map<String, SettableBeanProperty> backRefProps, HashSet<String> ignorableProps,
									 boolean ignoreAllUnknown, SettableAnyProperty anySetter, List<ValueInjector> injectables) {
			super(ac, valueType, property, valueInstantiator, beanProperties, backRefProps,
					ignorableProps, ignoreAllUnknown, anySetter, injectables);
		}
		public FFBeanDeserializer(FFObjectMapper ffom, BeanDescription beanDesc, BeanProperty property, ValueInstantiator valueInstantiator,
				BeanPropertyMap beanProperties, Map<String, SettableBeanProperty> backRefProps, HashSet<String> ignorableProps,
				boolean ignoreAllUnknown, SettableAnyProperty anySetter, List<ValueInjector> injectables) {
			super(beanDesc, property, valueInstantiator, beanProperties, backRefProps,
					ignorableProps, ignoreAllUnknown, anySetter, injectables);
			this.ffom = ffom;
			// remember the property map of the first FFMetaData deserializer
			synchronized (FFBeanDeserializer.class) {
				if (ffMetaDataProps == null) {
					if (_beanType.getRawClass() == FFMetaData.class) {
					ffMetaDataProps = this._beanProperties;
					}
				}
			}
		
		}
		protected FFBeanDeserializer(BeanDeserializer src) {
			super(src);
		}

		protected FFBeanDeserializer(BeanDeserializer src, boolean ignoreAllUnknown) {
			super(src, ignoreAllUnknown);
		}
		  
		  @Override
		  public Object deserializeFromObject(JsonParser jp, DeserializationContext ctxt)
		      throws IOException, JsonProcessingException
		  {
			  Object bean = null;

		      // Beans that need a creator, unwrapped properties or an external type id go through
		      // Jackson's own paths and get no metadata handling.
		      if (_nonStandardCreation) {
		          if (_unwrappedPropertyHandler != null) {
		              return deserializeWithUnwrapped(jp, ctxt);
		          }
		          if (_externalTypeIdHandler != null) {
		              return deserializeWithExternalTypeId(jp, ctxt);
		          }
		          return deserializeFromObjectUsingNonDefault(jp, ctxt);
		      }

		          bean = _valueInstantiator.createUsingDefault();
		          // inject @JacksonInject values
		          if (_injectables != null) {
		              injectValues(ctxt, bean);
		          }
				  // metadata fields go into the object's FFMetaData, created on first use
				  FFMetaData md = null;
		          Object refs;
			    // The loop starts on the current token, expected to be the first FIELD_NAME, and
			    // stops at END_OBJECT.
			    for (; jp.getCurrentToken() != JsonToken.END_OBJECT; jp.nextToken()) {
		              String propName = jp.getCurrentName();
		              jp.nextToken(); // advance to the first token of the value
		          	// An FFMetaData bean is never searched for metadata fields; for any other
		          	// bean, a field such as ffRefs that FFMetaData declares is diverted to the
		          	// metadata.
		          	SettableBeanProperty bprop = bean instanceof FFMetaData ? null : ffMetaDataProps.find(propName);
		          	if (bprop != null) {
		        		if (md == null) {
		        			// Metadata is looked up at most once per object; existing metadata is
		        			// reused, and new metadata is registered against the bean so later
		        			// lookups find it.
		        			md = ffom.getFf().getMetaDataForObj(bean);
		        			if (md == null) {
		        				md = new FFMetaData();
		        				ffom.getFf().setMetaDataForObj(md, bean);
		        			}
		        		}
		          		// 在这里就把propName deserialize了，包括propName为ffRefs的情况
		          		refs = bprop.deserialize(jp, ctxt);
		  				bprop.set(md, refs);
		  				if ("ffRefs".equals(propName)) {
							@SuppressWarnings("unchecked")
							List<FFRef> theRefs = (List<FFRef>)refs;
							if (theRefs != null && theRefs.size() != 0) {
								ffom.queueLoadFFRefsForObj(theRefs, bean);
							}
		  				}
			        } else {
			        	refs = null;
			        }
		            // The parser has already moved past a value read for the metadata, so a bean
		            // property of the same name is set from that value; the value is read from the
		            // parser only when refs is null.
		            SettableBeanProperty prop = _beanProperties.find(propName);
		            if (prop != null) {
		            	// 第一次碰到的ffRefs属性存储成ffRefProp
		            	if (ffRefProp == null && ("ffRefs".equals(propName))) {
		            		ffRefProp = prop;
		            	}
		                try {
							// reuse a value already read for the metadata
		            		if (refs != null) {
		            			prop.set(bean, refs);
		            		} else {
		            			prop.deserializeAndSet(jp, ctxt, bean);
		            		}
		                } catch (Exception e) {
		                    wrapAndThrow(e, bean, propName, ctxt);
		                }
		                // A field handled by the bean's own property skips the ignore and unknown
		                // handling below.
		                continue;
		            }
		            // A field taken only by the metadata is neither ignored nor reported as
		            // unknown; any other field goes to the ignore list, then the any-setter, then
		            // handleUnknownProperty.
		            if (bprop == null) {
		                if (_ignorableProps != null
		                        && _ignorableProps.contains(propName)) {
		                    jp.skipChildren();
		                } else if (_anySetter != null) {
		                    try {
		                        _anySetter.deserializeAndSet(jp, ctxt, bean, propName);
		                    } catch (Exception e) {
		                        wrapAndThrow(e, bean, propName, ctxt);
		                    }
		                } else {
		                    handleUnknownProperty(jp, ctxt, bean, propName);
		                }
		            }
		        }
		        return bean;
		  }

		  /**
		   * Fills an existing bean, following the same metadata flow as deserializeFromObject;
		   * unwrapped or external type id beans are handed to Jackson unchanged.
		   */
		  @Override
		  public Object deserialize(JsonParser jp, DeserializationContext ctxt, Object bean)
		      throws IOException, JsonProcessingException
		  {
			if (_injectables != null) {
				injectValues(ctxt, bean);
			}
			if (_unwrappedPropertyHandler != null) {
				bean = deserializeWithUnwrapped(jp, ctxt, bean);
			} else if (_externalTypeIdHandler != null) {
				bean = deserializeWithExternalTypeId(jp, ctxt, bean);
			} else {
				JsonToken t = jp.getCurrentToken();
				// Accepts being positioned on START_OBJECT or on the first field name; an object
				// with no fields ends the loop at once and returns the bean unchanged.
				if (t == JsonToken.START_OBJECT) {
					t = jp.nextToken();
				}
				// metadata fields go into the object's FFMetaData, created on first use
				FFMetaData md = null;
				Object refs;
				for (; t == JsonToken.FIELD_NAME; t = jp.nextToken()) {
					// extract properties that we know are in there
					String propName = jp.getCurrentName();
					jp.nextToken(); // advance to the first token of the value
	          	SettableBeanProperty bprop = bean instanceof FFMetaData ? null : ffMetaDataProps.find(propName);
	          	if (bprop != null) {
	        		if (md == null) {
	        			md = ffom.getFf().getMetaDataForObj(bean);
	        			if (md == null) {
	        				md = new FFMetaData();
	        				ffom.getFf().setMetaDataForObj(md, bean);
	        			}
	        		}
	          		// 在这里就把propName deserialize了，包括propName为ffRefs的情况
	          		refs = bprop.deserialize(jp, ctxt);
	  				bprop.set(md, refs);
	  				if ("ffRefs".equals(propName)) {
						@SuppressWarnings("unchecked")
						List<FFRef> theRefs = (List<FFRef>)refs;
						if (theRefs != null && theRefs.size() != 0) {
							ffom.queueLoadFFRefsForObj(theRefs, bean);
						}
	  				}
					} else {
						refs = null;
					}
					SettableBeanProperty prop = _beanProperties.find(propName);
					if (prop != null) { // normal case
						if (ffRefProp == null && ("ffRefs".equals(propName))) {
							ffRefProp = prop;
						}
						try {
							// reuse a value already read for the metadata
							if (refs != null) {
								prop.set(bean, refs);
							} else {
								prop.deserializeAndSet(jp, ctxt, bean);
							}
					} catch (Exception e) {
							wrapAndThrow(e, bean, propName, ctxt);
						}
						continue;
					}
					if (bprop == null) {
						// ignorable property or any-setter?
						if (_ignorableProps != null
								&& _ignorableProps.contains(propName)) {
							jp.skipChildren();
							continue;
						} else if (_anySetter != null) {
							_anySetter.deserializeAndSet(jp, ctxt, bean, propName);
							continue;
						}
						// Otherwise, no suitable handler found
						handleUnknownProperty(jp, ctxt, bean, propName);
					}
				}
			}
			return bean;
		}
		  
		/**
		 * Jackson reports the field only when unknown fields are not ignored wholesale and the
		 * name is not in the ignorable set; otherwise the value is skipped, e.g. with
		 * _ignoreAllUnknown set, {"x":{"a":1}} skips the nested object and leaves the parser on
		 * its closing brace.
		 */
		@Override
		protected void handleUnknownProperty(JsonParser jp,
				DeserializationContext ctxt, Object bean, String propName)
				throws IOException, JsonProcessingException {
			if ((!_ignoreAllUnknown) && ((_ignorableProps == null || !_ignorableProps.contains(propName)) )) {
				super.handleUnknownProperty(jp, ctxt, bean, propName);
			}
			else
				jp.skipChildren();
		}
	}
}

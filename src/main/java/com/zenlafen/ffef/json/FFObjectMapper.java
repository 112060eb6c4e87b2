/*
 * Builds three Jackson mappers per ZenlaFen: one that serializes through a factory given ff, one
 * that deserializes through a factory given this mapper, and a plain one. Class-name translation
 * lives in two static maps shared by every instance. They are seeded with the three built-in types
 * when the class loads. A FIFO queue of objects with their FFRef lists is filled by
 * queueLoadFFRefsForObj and drained one entry per getQueuedFFRefsEntry call.
 */
package com.zenlafen.ffef.json;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFGeoLocation;
import com.zenlafen.ffef.FFUser;
import com.zenlafen.ffef.FFUserGroup;
import com.zenlafen.ffef.ZenlaFen;
import com.zenlafen.ffef.impl.FFRef;

import java.util.AbstractMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;
import org.codehaus.jackson.map.jsontype.TypeResolverBuilder;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * The JSON mappers of one ZenlaFen instance, and the global mapping between Java class names and
 * the "clazz" names used on the wire.
 */
public class FFObjectMapper {
    /**
     * Two maps make lookup work in both directions. ConcurrentHashMap allows registration from any
     * thread but rejects null keys and values, so neither a null class name nor a null clazz can
     * be registered.
     */
    private static final Map<String, String> clazzToClassName = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> classNameToClazz = new ConcurrentHashMap<String, String>();

    static {
        registerClassNameForClazz(FFUser.class.getName(), "FFUser");
        registerClassNameForClazz(FFUserGroup.class.getName(), "FFUserGroup");
        registerClassNameForClazz(FFGeoLocation.class.getName(), "FFGeoLocation");
    }

    private final ZenlaFen ff;
    private final ObjectMapper serializationMapper;
    private final ObjectMapper deserializationMapper;
    /**
     * Has no custom factories or typing, so it reads and writes JSON without the clazz handling
     * set up below.
     */
    private final ObjectMapper standardMapper = new ObjectMapper();
    /**
     * Guarded by synchronizing on the list itself in both methods that touch it.
     */
    private final LinkedList<AbstractMap.SimpleEntry<Object, List<FFRef>>> queuedFFRefs = new LinkedList<AbstractMap.SimpleEntry<Object, List<FFRef>>>();

    public FFObjectMapper(ZenlaFen ff) {
        this.ff = ff;

        serializationMapper = new ObjectMapper();
        serializationMapper.setSerializerFactory(new FFBeanSerializerFactory(ff));

        deserializationMapper = new ObjectMapper();
        deserializationMapper.setDeserializerProvider(new StdDeserializerProvider(new FFBeanDeserializerFactory(this)));
        // Unknown JSON members are skipped, so extra server fields do not fail binding.
        deserializationMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Values declared as Object are typed by their "clazz" member
        TypeResolverBuilder<?> typer = new ObjectMapper.DefaultTypeResolverBuilder(ObjectMapper.DefaultTyping.JAVA_LANG_OBJECT);
        typer = typer.init(JsonTypeInfo.Id.CLASS, new FFClassNameIdResolver(TypeFactory.defaultInstance().constructType(Object.class), TypeFactory.defaultInstance()));
        typer = typer.inclusion(JsonTypeInfo.As.PROPERTY);
        // The type id is read from a property named clazz inside the same JSON object, not from a
        // wrapper around it.
        typer = typer.typeProperty("clazz");
        deserializationMapper.setDefaultTyping(typer);
    }

    public ZenlaFen getFf() {
        return ff;
    }

    public ObjectMapper getObjMapperForSerialization() {
        return serializationMapper;
    }

    public ObjectMapper getObjMapperForDeserialization() {
        return deserializationMapper;
    }

    public ObjectMapper getStandardMapper() {
        return standardMapper;
    }

    /**
     * Remembers the references of a freshly read object, to be loaded once the whole response is bound.
     */
    public void queueLoadFFRefsForObj(List<FFRef> refs, Object obj) {
        synchronized (queuedFFRefs) {
            queuedFFRefs.add(new AbstractMap.SimpleEntry<Object, List<FFRef>>(obj, refs));
        }
    }

    /**
     * Takes the oldest queued entry off the queue; null when there is none.
     */
    public AbstractMap.SimpleEntry<Object, List<FFRef>> getQueuedFFRefsEntry() {
        synchronized (queuedFFRefs) {
            // poll returns null on an empty queue; entries come out in the order they were queued.
            return queuedFFRefs.poll();
        }
    }

    public static void registerClassNameForClazz(String className, String clazz) {
        clazzToClassName.put(clazz, className);
        // Re-registering a clazz under a new class name replaces the forward entry, while the
        // earlier class name still maps to that clazz.
        classNameToClazz.put(className, clazz);
    }

    /**
     * The Java class name registered for clazz; an unregistered clazz is taken to be a class name.
     */
    public static String getClassNameFromClazz(String clazz) {
        // E.g. "FFUser" gives com.zenlafen.ffef.FFUser, and an unregistered "a.b.C" comes back
        // unchanged; a null clazz throws NullPointerException from the map.
        String className = clazzToClassName.get(clazz);
        return className == null ? clazz : className;
    }

    /**
     * The clazz registered for a Java class name; an unregistered class goes by its class name.
     */
    public static String getClazzFromClassName(String className) throws FFException {
        // Null is rejected up front with FFException, unlike in getClassNameFromClazz.
        if (className == null) throw new FFException("getClazzFromClassName: no class name given");
        String clazz = classNameToClazz.get(className);
        return clazz == null ? className : clazz;
    }
}

/*
 * Turns an ItemStack into a string and back. write tries ISerializer first and keeps its output
 * only if read returns a similar item with the same amount. Otherwise it writes the item through
 * the server's own network buffer classes, found by reflection, and Base64-encodes the bytes,
 * again checking the result by reading it back. read recognises the forms in reverse order:
 * encrypted API data, then Base64 raw bytes, then ISerializer when ProtocolLib is present. The
 * reflective handles are looked up once, lazily, into static fields shared by readRaw and
 * writeRaw, which are synchronized on the class.
 */
package pers.tany.playerdailystore.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

import pers.tany.playerdailystore.Main;
import pers.tany.yukinoaapi.interfacepart.encrypt.IEncrypt;
import pers.tany.yukinoaapi.interfacepart.serializer.ISerializer;

/**
 * @description: ItemStack 序列化工具。
 *
 * 优先使用 YukinoaAPI 的序列化结果；读回不一致时，通过反射调用服务端网络缓冲区
 * 把物品写成原始字节并 Base64 编码。读取时按相反顺序识别。
 */
public final class ItemData {
    /** 加密序列化数据解密后包含的分隔符 */
    private static final String SEPARATOR = "%SerializerItem%";

    /**
     * Set before the lookup runs, so a failed lookup is never tried again.
     */
    private static boolean init;
    /**
     * Holds the first lookup failure; each later raw read or write throws it again.
     */
    private static String initError;
    private static Method asNMSCopy;
    private static Method asBukkitCopy;
    private static Method wrappedBuffer;
    private static Method newBuffer;
    private static Method readableBytes;
    private static Method readBytes;
    private static Constructor<?> bufferConstructor;
    /**
     * Set only on servers with the registry-aware buffer; when it is non-null, the two-argument
     * buffer constructor is used.
     */
    private static Object registryAccess;
    /**
     * Set only on the older buffer path; when it is set, codecs stays empty.
     */
    private static Method readItem;
    private static Method writeItem;
    /**
     * Candidate item codecs, tried in list order when reading; writing uses only the first.
     */
    private static final List<Object> codecs = new ArrayList<>();
    private static Method decode;
    private static Method encode;
    private static boolean warned;

    private ItemData() {
    }

    public static String write(ItemStack itemStack, boolean alone) {
        // Works on a clone, so setting the amount to 1 for single-item data leaves the caller's
        // stack unchanged.
        ItemStack item = itemStack.clone();
        if (alone) {
            item.setAmount(1);
        }
        // 优先用 YukinoaAPI 序列化，读回一致则直接使用。
        String data = ISerializer.serializerItemStack(item, false);
        // The API result is kept only if it reads back to a similar item with the same amount.
        if (data != null && same(item, read(data))) {
            return data;
        }

        // 否则用服务端网络缓冲区写出原始字节并 Base64 编码。
        try {
            String raw = Base64.getEncoder().encodeToString(writeRaw(item));
            if (same(item, read(raw))) {
                return raw;
            }
            // 读回不一致时退回 API 的结果。
            return data;
        } catch (Throwable e) {
            // Throwable also covers the IllegalStateException from a failed reflection lookup; the
            // API string, which may be null, is returned.
            warnOnce(Lang.t("保存物品数据失败", "Failed to save item data"), e);
            return data;
        }
    }

    public static ItemStack read(String data) {
        // The literal text null is treated like a missing value.
        if (data == null || data.isEmpty() || data.equals("null")) {
            return null;
        }
        // Data the API encrypted is recognised by decrypting it and finding the separator, and it
        // goes straight back to the API.
        if (isEncrypted(data)) {
            return ISerializer.deserializeItemStack(data);
        }

        // MIME 解码可容忍数据中的换行。
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data.trim());
        } catch (IllegalArgumentException e) {
            // Text that fails Base64 decoding is handed to the API.
            return ISerializer.deserializeItemStack(data);
        }

        // 按服务端原始字节读取
        try {
            // A null result or any failure falls through to the ProtocolLib check.
            ItemStack itemStack = readRaw(bytes);
            if (itemStack != null) {
                return itemStack;
            }
        } catch (Throwable e) {
            warnOnce(Lang.t("读取旧版本保存的物品数据失败", "Failed to read item data saved by an older version"), e);
        }

        // 安装了 ProtocolLib 时交给 API 读取。
        if (classExists("com.comphenix.protocol.utility.StreamSerializer")) {
            return ISerializer.deserializeItemStack(data);
        }

        return null;
    }

    private static boolean same(ItemStack expected, ItemStack got) {
        // isSimilar ignores amount, so amount is compared separately; e.g. 1 stone against 2 stone
        // fails.
        return got != null && expected.isSimilar(got) && expected.getAmount() == got.getAmount();
    }

    private static boolean isEncrypted(String data) {
        try {
            // Any decryption error simply means the data is not in the encrypted form.
            String plain = IEncrypt.decrypt(data, "serializer");
            return plain != null && plain.contains(SEPARATOR);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void ensureInit() {
        if (!init) {
            init = true;
            try {
                initReflection();
            } catch (Throwable e) {
                initError = e.toString();
            }
        }
        if (initError != null) {
            // Callers get an IllegalStateException carrying the text of the original error.
            throw new IllegalStateException(initError);
        }
    }

    private static Object newReadBuffer(byte[] bytes) throws Exception {
        Object raw = wrappedBuffer.invoke(null, bytes);
        // With registryAccess set, the two-argument constructor chosen in initReflection receives
        // both the wrapped bytes and the registry; otherwise it gets the bytes alone.
        return registryAccess == null
                ? bufferConstructor.newInstance(raw)
                : bufferConstructor.newInstance(raw, registryAccess);
    }

    private static synchronized ItemStack readRaw(byte[] bytes) throws Exception {
        ensureInit();
        // On older servers the buffer's own item method does the read.
        if (readItem != null) {
            return toBukkit(readItem.invoke(newReadBuffer(bytes)));
        }

        Exception last = null;
        // The interface decode method found from the first codec is called on each codec with a
        // fresh buffer; a null item moves on to the next codec, and the last exception is thrown
        // only if no codec returned an item.
        for (Object codec : codecs) {
            try {
                ItemStack itemStack = toBukkit(decode.invoke(codec, newReadBuffer(bytes)));
                if (itemStack == null) {
                    continue;
                }
                return itemStack;
            } catch (Exception e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
        // Reached when codecs is empty or every codec returned null.
        return null;
    }

    private static synchronized byte[] writeRaw(ItemStack itemStack) throws Exception {
        ensureInit();
        // The plain ByteBuf is kept next to its wrapper so the written bytes can be copied from it
        // afterwards.
        Object raw = newBuffer.invoke(null);
        Object buffer = registryAccess == null
                ? bufferConstructor.newInstance(raw)
                : bufferConstructor.newInstance(raw, registryAccess);
        Object nmsItem = asNMSCopy.invoke(null, itemStack);
        if (writeItem != null) {
            writeItem.invoke(buffer, nmsItem);
        } else {
            // Without a buffer write method, the first codec does the encoding.
            encode.invoke(codecs.get(0), buffer, nmsItem);
        }

        // The array is sized to the bytes written, e.g. 37 readable bytes give a 37-byte array,
        // and readBytes copies them out.
        byte[] bytes = new byte[(Integer) readableBytes.invoke(raw)];
        readBytes.invoke(raw, bytes);
        return bytes;
    }

    private static ItemStack toBukkit(Object nmsItem) throws Exception {
        return nmsItem == null ? null : (ItemStack) asBukkitCopy.invoke(null, nmsItem);
    }

    private static void initReflection() throws Exception {
        // CraftItemStack is found under the running server class's package, e.g. a server class
        // a.b.CraftServer leads to a.b.inventory.CraftItemStack; the NMS item type is whatever
        // asNMSCopy returns, and its class loader is used for the lookups that follow.
        String craftPackage = packageOf(Bukkit.getServer().getClass());
        Class<?> craftItemStack = Class.forName(craftPackage + ".inventory.CraftItemStack");
        asNMSCopy = craftItemStack.getMethod("asNMSCopy", ItemStack.class);
        Class<?> nmsItemStack = asNMSCopy.getReturnType();
        asBukkitCopy = craftItemStack.getMethod("asBukkitCopy", nmsItemStack);
        ClassLoader loader = nmsItemStack.getClassLoader();

        // The presence of RegistryFriendlyByteBuf selects the codec path; otherwise the older
        // buffer classes below are tried.
        Class<?> registryBuffer = findClass(loader, "net.minecraft.network.RegistryFriendlyByteBuf");
        if (registryBuffer != null) {
            // The last public two-parameter constructor found is kept; its first parameter type is
            // taken as the ByteBuf class and its second as the registry type.
            for (Constructor<?> c : registryBuffer.getConstructors()) {
                if (c.getParameterTypes().length == 2) {
                    bufferConstructor = c;
                }
            }
            if (bufferConstructor == null) {
                throw new NoSuchMethodException("RegistryFriendlyByteBuf(ByteBuf, RegistryAccess)");
            }
            initByteBuf(bufferConstructor.getParameterTypes()[0]);
            registryAccess = findRegistryAccess(bufferConstructor.getParameterTypes()[1]);

            List<Object> found = new ArrayList<>();
            // Static fields of the NMS item class whose type name ends in .StreamCodec are
            // collected in the order getDeclaredFields returns them.
            for (Field f : nmsItemStack.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType().getName().endsWith(".StreamCodec")) {
                    f.setAccessible(true);
                    found.add(f.get(null));
                }
            }
            if (found.isEmpty()) {
                throw new NoSuchFieldException("ItemStack StreamCodec");
            }
            // With two or more, the second one found goes first in the list, so it is tried first
            // when reading and is the only one used for writing; the first one found follows as
            // the reading fallback.
            if (found.size() > 1) {
                codecs.add(found.get(1));
            }
            codecs.add(found.get(0));
            // decode takes one argument and encode two, matching the erased interface signatures
            // that findCodecMethod looks for.
            decode = findCodecMethod(codecs.get(0), 1);
            encode = findCodecMethod(codecs.get(0), 2);
            return;
        }

        String nmsPackage = packageOf(nmsItemStack);
        // Candidate buffer class names, tried in order; the first with a one-argument ByteBuf
        // constructor and an item read method is used.
        String[] names = new String[]{
                nmsPackage + ".PacketDataSerializer",
                "net.minecraft.network.PacketDataSerializer",
                "net.minecraft.network.FriendlyByteBuf",
                "net.minecraft.network.PacketBuffer"
        };
        for (String name : names) {
            Class<?> c = findClass(loader, name);
            if (c == null) {
                continue;
            }
            Constructor<?> constructor = null;
            for (Constructor<?> k : c.getConstructors()) {
                if (k.getParameterTypes().length == 1 && k.getParameterTypes()[0].getSimpleName().equals("ByteBuf")) {
                    constructor = k;
                }
            }
            Method read = findItemMethod(c, nmsItemStack, true);
            Method write = findItemMethod(c, nmsItemStack, false);
            // A missing write method does not rule a candidate out.
            if (constructor == null || read == null) {
                continue;
            }
            bufferConstructor = constructor;
            readItem = read;
            writeItem = write;
            initByteBuf(constructor.getParameterTypes()[0]);
            return;
        }
        // Reached when no candidate fits; ensureInit stores this as the lookup error.
        throw new ClassNotFoundException("PacketDataSerializer");
    }

    private static Method findItemMethod(Class<?> c, Class<?> nmsItemStack, boolean read) {
        // Walks from the buffer class up through its superclasses, stopping before Object, and
        // returns the first instance method that matches: for reading, no parameters and the NMS
        // item return type; for writing, one NMS item parameter.
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Class<?>[] p = m.getParameterTypes();
                boolean match = read
                        ? (p.length == 0 && m.getReturnType() == nmsItemStack)
                        : (p.length == 1 && p[0] == nmsItemStack);
                if (match) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    private static void initByteBuf(Class<?> byteBuf) throws Exception {
        // Unpooled is loaded from the ByteBuf class's own package and class loader, supplying the
        // wrap, new-buffer, length and copy methods.
        Class<?> unpooled = Class.forName(packageOf(byteBuf) + ".Unpooled", true, byteBuf.getClassLoader());
        wrappedBuffer = unpooled.getMethod("wrappedBuffer", byte[].class);
        newBuffer = unpooled.getMethod("buffer");
        readableBytes = byteBuf.getMethod("readableBytes");
        readBytes = byteBuf.getMethod("readBytes", byte[].class);
    }

    private static Object findRegistryAccess(Class<?> type) throws Exception {
        // The underlying server object comes from the Bukkit server's getServer method; a public
        // no-argument method named registryAccess whose result fits the registry type is
        // preferred, otherwise the first such method in getMethods order is used.
        Object server = Bukkit.getServer().getClass().getMethod("getServer").invoke(Bukkit.getServer());
        Method fallback = null;
        for (Method m : server.getClass().getMethods()) {
            if (m.getParameterTypes().length == 0 && type.isAssignableFrom(m.getReturnType())) {
                if (m.getName().equals("registryAccess")) {
                    return m.invoke(server);
                }
                if (fallback == null) {
                    fallback = m;
                }
            }
        }
        if (fallback != null) {
            return fallback.invoke(server);
        }
        throw new NoSuchMethodException("MinecraftServer.registryAccess");
    }

    // ---- 反射 StreamCodec 方法定位 ----

    private static Method findCodecMethod(Object codec, int params) throws Exception {
        // Checks the codec's class and then each superclass in turn.
        for (Class<?> k = codec.getClass(); k != null; k = k.getSuperclass()) {
            Method m = findCodecMethodIn(k, params);
            if (m != null) {
                return m;
            }
        }
        throw new NoSuchMethodException("StreamCodec " + (params == 1 ? "decode" : "encode"));
    }

    private static Method findCodecMethodIn(Class<?> k, int params) {
        // Searches each implemented interface, and recursively its superinterfaces, for an
        // abstract method whose parameters are all Object: one parameter returning Object for
        // decode, or two returning void for encode.
        for (Class<?> i : k.getInterfaces()) {
            for (Method m : i.getDeclaredMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (Modifier.isAbstract(m.getModifiers()) && p.length == params) {
                    boolean allObject = true;
                    for (Class<?> t : p) {
                        allObject &= t == Object.class;
                    }
                    if (allObject && (params == 1 ? m.getReturnType() == Object.class : m.getReturnType() == void.class)) {
                        return m;
                    }
                }
            }
            Method m = findCodecMethodIn(i, params);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    // ---- 杂项 ----

    private static String packageOf(Class<?> c) {
        String name = c.getName();
        // E.g. a.b.C gives a.b.
        return name.substring(0, name.lastIndexOf('.'));
    }

    private static Class<?> findClass(ClassLoader loader, String name) {
        try {
            // Passing false means the class is not initialised; any failure, including linkage
            // errors, gives null.
            return Class.forName(name, false, loader);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean classExists(String name) {
        try {
            // Uses the plugin's own class loader, so only classes visible to it count.
            Class.forName(name, false, ItemData.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static void warnOnce(String what, Throwable e) {
        // One flag covers the whole class, so after the first warning from read or write, later
        // failures log nothing.
        if (!warned) {
            warned = true;
            Main.plugin.getLogger().log(Level.WARNING, what + Lang.t("：", ": ") + e);
        }
    }

}

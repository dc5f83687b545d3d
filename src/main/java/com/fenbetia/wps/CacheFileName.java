/*
 * Holds the parts of a cache file name (key, version, data type, an optional prefix flag) and the
 * size and location of the entry. Instances come from parse, which reads a File's name and returns
 * null with a logged warning on any malformed part, or from one of the three create factories.
 * Each instance records whether it came from a file: getPath is only allowed for those, while
 * hasSeparator, getIdentifier and getDetail are only allowed for the others. The key-prefix tests
 * compare keys only, and equals and hashCode cover every field except size.
 */
package com.fenbetia.wps;

import com.fenbetia.Logger;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Pattern;

public final class CacheFileName {

    public static int sequence;
    /**
     * Message strings picked by index for log warnings and exception texts; index 4 is also the
     * name prefix that parse strips and buildFileName adds.
     */
    private static final String[] STRINGS;
    private final String key;
    private final int version;
    private final long size;
    private final CacheDataType type;
    private final boolean prefixed;
    /**
     * True for parse and create, false for createJoined and createRemote; decides which accessors
     * may read path without throwing.
     */
    private final boolean fromFile;
    /**
     * An absolute file path when fromFile is true, otherwise a remote path or a joined "identifier
     * detail" string.
     */
    private final String path;
    private static final Pattern SPACE_PATTERN;
    private static final Pattern CHARS_PATTERN;
    private static final Pattern NAME_SEPARATOR;
    private static final Logger LOG;
    public static Comparator<CacheFileName> VERSION_COMPARATOR;

    static {
        STRINGS = new String[] {
            CacheFileName.decrypt(CacheFileName.toKeyChars("")),
            CacheFileName.decrypt(CacheFileName.toKeyChars("")),
            CacheFileName.decrypt(CacheFileName.toKeyChars("")),
            CacheFileName.decrypt(CacheFileName.toKeyChars("")),
            CacheFileName.decrypt(CacheFileName.toKeyChars("")),
            CacheFileName.decrypt(CacheFileName.toKeyChars("")),
            CacheFileName.decrypt(CacheFileName.toKeyChars("")),
            CacheFileName.decrypt(CacheFileName.toKeyChars("")),
            CacheFileName.decrypt(CacheFileName.toKeyChars("")),
            CacheFileName.decrypt(CacheFileName.toKeyChars("")),
            CacheFileName.decrypt(CacheFileName.toKeyChars(""))
        };
        VERSION_COMPARATOR = new VersionComparator();
        SPACE_PATTERN = Pattern.compile(" ");
        CHARS_PATTERN = Pattern.compile("");
        NAME_SEPARATOR = Pattern.compile(CacheFileName.decrypt(CacheFileName.toKeyChars("")));
        LOG = Logger.getLogger(CacheFileName.class);
    }

    private CacheFileName(String key, int version, long size, CacheDataType type, boolean prefixed, String path, boolean fromFile) {
        super();
        this.key = key;
        this.version = version;
        this.size = size;
        this.type = type;
        this.prefixed = prefixed;
        this.path = path;
        this.fromFile = fromFile;
    }

    /**
     * Takes the size from File.length, which is 0 for a missing file, so such a file still parses.
     */
    public static CacheFileName parse(File file) {
        return CacheFileName.parse(file, file.length());
    }

    public static CacheFileName parse(File file, long size) {
        boolean prefixed;
        CacheFileName cacheFileName;
        String[] parts;
        // A negative size is rejected before the name is looked at.
        if(size < 0) {
            CacheFileName.LOG.warn(CacheFileName.STRINGS[8] + size);
            cacheFileName = null;
        }
        else {
            // The limit of -1 keeps trailing empty pieces; only the piece before the first
            // separator match is treated as the name.
            String[] split = CacheFileName.NAME_SEPARATOR.split(file.getName(), -1);
            String fileName = split[0];
            // The prefix is stripped before splitting so it can't be mistaken for a type or key
            // part.
            if(fileName.startsWith(CacheFileName.STRINGS[4])) {
                prefixed = true;
                fileName = fileName.substring(CacheFileName.STRINGS[4].length());
            }
            else {
                prefixed = false;
            }

            parts = CacheFileName.CHARS_PATTERN.split(fileName, -1);
            // Only two or three parts are accepted; any other count is logged and null is returned
            // at once.
            if(parts.length != 2) {
                if(parts.length != 3) {
                    CacheFileName.LOG.warn(CacheFileName.STRINGS[7] + parts.length);
                    cacheFileName = null;
                    return cacheFileName;
                }
            }

            // The key is always second from last and the version last. For ["k1","7"] key is "k1"
            // and version 7; for three parts parts[0] names the type.
            int apOrTypePos = parts.length - 2;
            int versionPos = parts.length - 1;
            CacheDataType type;
            // A two-part name has no type part and is taken as an access point entry.
            if(parts.length == 2) {
                type = CacheDataType.AP;
            } else {
                type = CacheDataType.of(parts[0]);
            }

            // CacheDataType.of yields null for an unknown type part, which is logged and rejected.
            if(type == null) {
                CacheFileName.LOG.warn(CacheFileName.STRINGS[5] + parts[0]);
                cacheFileName = null;
            }
            else {
                int version;
                try {
                    // A non-numeric version, including one beyond int range, ends the parse with
                    // null.
                    version = Integer.parseInt(parts[versionPos]);
                }
                catch(NumberFormatException e) {
                    CacheFileName.LOG.warn(CacheFileName.STRINGS[2] + parts[versionPos]);
                    cacheFileName = null;
                    return cacheFileName;
                }

                if(version < 0) {
                    CacheFileName.LOG.warn(CacheFileName.STRINGS[6] + version);
                    cacheFileName = null;
                }
                else if(parts[apOrTypePos].length() <= 0) {
                    CacheFileName.LOG.warn(CacheFileName.STRINGS[3]);
                    cacheFileName = null;
                }
                else {
                    cacheFileName = new CacheFileName(parts[apOrTypePos], version, size, type, prefixed, file.getAbsolutePath(), true);
                }
            }
        }

        return cacheFileName;
    }

    /**
     * Keeps id as path and marks the name as file-backed, so only getPath may read it back.
     */
    public static CacheFileName create(String key, int version, long size, CacheDataType type, boolean prefixed, String id) {
        return new CacheFileName(key, version, size, type, prefixed, id, true);
    }

    public static CacheFileName createJoined(String key, int version, long size, CacheDataType type, boolean prefixed, String id, String detail) {
        // Stores "trimmed id, space, detail" so getIdentifier and getDetail can split it on the
        // first space. Example: id " a1 " and detail "x" give path "a1 x".
        return new CacheFileName(key, version, size, type, prefixed, id.trim() + " " + detail, false);
    }

    public static CacheFileName createRemote(String key, int version, long size, CacheDataType type, boolean prefixed, String remotePath) {
        return new CacheFileName(key, version, size, type, prefixed, remotePath, false);
    }

    // XOR-decodes an obfuscated string constant
    private static String decrypt(char[] arr) {
        // Each char is XORed with a mask picked by its index mod 5, cycling 49, 113, 32, 113, 71;
        // index 7, for example, uses 32. The array is changed in place and the result is interned.
        int len = arr.length;
        int i = 0;
        if(len > i) {
            do {
                char[] original = arr;
                int position = i;
                while(true) {
                    char c = arr[i];
                    int mask;
                    switch(position % 5) {
                        case 0:
                            mask = 49;
                            break;
                        case 1:
                            mask = 113;
                            break;
                        case 2:
                            mask = 32;
                            break;
                        case 3:
                            mask = 113;
                            break;
                        default:
                            mask = 71;
                            break;
                    }
                    arr[i] = ((char)(mask ^ c));
                    i = position + 1;
                    if(len != 0) {
                        break;
                    }
                    arr = original;
                    position = i;
                    i = len;
                }
                arr = original;
            } while(len > i);
        }

        return new String(arr).intern();
    }

    /**
     * Leaves any array whose length isn't 1 untouched; a one-char array has that char XORed with
     * 0x47.
     */
    private static char[] toKeyChars(String str) {
        char[] arr = str.toCharArray();
        int len;
        do {
            len = arr.length;
            if(len != 1) {
                return arr;
            }
        } while(len == 0);
        arr[0] ^= 0x47;

        return arr;
    }

    public String buildFileName() {
        String prefix;
        // The type is written only for cell types, so access point names carry just the prefix and
        // key. The version is not included.
        if(this.prefixed) prefix = CacheFileName.STRINGS[4];
        else prefix = "";
        String type;
        if(this.isCellType()) type = this.type + "";
        else type = "";
        StringBuilder fileNameBuilder = new StringBuilder().append(prefix).append(type).append(this.key);
        return fileNameBuilder.toString();
    }

    /**
     * True when either key starts with the other. Keys "ab" and "abc" are compatible, "ab" and
     * "ac" are not.
     */
    public boolean isCompatibleWith(CacheFileName fileName) {
        boolean compatible;
        if(fileName.key.length() >= this.key.length()) {
            compatible = fileName.key.startsWith(this.key);
        }
        else {
            compatible = this.key.startsWith(fileName.key);
        }

        return compatible;
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * Requires a strictly longer key, so a name is never its own parent: "ab" is parent of "abc"
     * but not of "ab".
     */
    public boolean isParentOf(CacheFileName fileName) {
        boolean parent;
        if(fileName.key.length() > this.key.length() && fileName.key.startsWith(this.key)) {
            parent = true;
        }
        else {
            parent = false;
        }
        return parent;
    }

    public long getSize() {
        return this.size;
    }

    /**
     * Like isParentOf but also accepts an equal key, so "ab" includes "ab".
     */
    public boolean includes(CacheFileName fileName) {
        boolean includes;
        if(fileName.key.length() >= this.key.length() && fileName.key.startsWith(this.key)) {
            includes = true;
        }
        else {
            includes = false;
        }

        return includes;
    }

    public CacheDataType getType() {
        return this.type;
    }

    public boolean isCellType() {
        return CacheDataType.CELL_TYPES.contains(this.type);
    }

    public boolean isPrefixed() {
        return this.prefixed;
    }

    /**
     * Throws for file-backed names before path is inspected.
     */
    public boolean hasSeparator() {
        if(this.fromFile) {
            throw new UnsupportedOperationException(CacheFileName.STRINGS[10]);
        }

        return !this.path.startsWith("");
    }

    public String getIdentifier() {
        if(this.fromFile) {
            throw new UnsupportedOperationException(CacheFileName.STRINGS[10]);
        }

        if(!this.hasSeparator()) {
            throw new UnsupportedOperationException(CacheFileName.STRINGS[9]);
        }

        // The identifier is the text before the first space that createJoined put in.
        return  CacheFileName.SPACE_PATTERN.split(this.path, -1)[0];
    }

    public String getDetail() {
        if(this.fromFile) {
            throw new UnsupportedOperationException(CacheFileName.STRINGS[1]);
        }

        String detail;
        if(!this.hasSeparator()) {
            detail = this.path;
        }
        else {
            // The detail is the text between the first and second spaces of path.
            detail = CacheFileName.SPACE_PATTERN.split(this.path, -1)[1];
        }

        return detail;
    }

    /**
     * Only file-backed names expose path through this accessor.
     */
    public String getPath() {
        if(!this.fromFile) {
            throw new UnsupportedOperationException(CacheFileName.STRINGS[0]);
        }

        return this.path;
    }

    /**
     * Size is not compared, so two names that differ only in size are equal; an object of another
     * class yields false through the caught cast.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if(this != obj) {
            if(obj == null) {
                equal = false;
            }
            else {
                try {
                    CacheFileName other = (CacheFileName)obj;
                    if(this.prefixed == other.prefixed && this.fromFile == other.fromFile && this.type == other.type
                            && this.version == other.version && this.key.equals(other.key) && this.path.equals(other.path)) {
                        return equal;
                    }
                }
                catch(ClassCastException unused_ex) {
                    return false;
                }

                equal = false;
            }
        }

        return equal;
    }

    /**
     * 1231 and 1237 are the values Boolean.hashCode uses, and 629 is 17 * 37. Size is left out,
     * matching equals.
     */
    @Override
    public int hashCode() {
        int prefixedHash;
        int fromFileHash;
        if(this.prefixed) {
            prefixedHash = 1231;
        }
        else {
            prefixedHash = 1237;
        }

        if(!this.fromFile) {
            fromFileHash = 1237;
        }
        else {
            fromFileHash = 1231;
        }

        return (((((prefixedHash + 629) * 37 + fromFileHash) * 37 + this.type.hashCode()) * 37 + this.version) * 37 + this.key.hashCode()) * 37 + this.path.hashCode();
    }

    /**
     * Appends the version after the name built by buildFileName.
     */
    @Override
    public String toString() {
        return this.buildFileName() + "" + this.version;
    }
}

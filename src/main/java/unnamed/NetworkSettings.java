/*
 * Mutable settings for one network connection: server and path, protocol options, credentials, and
 * stored tokens. NetworkStore saves it as Gson JSON of all fields, and also keeps id, type,
 * sub-type and name in columns that overwrite the JSON values on load. Fields start with non-null
 * defaults (empty strings, user "anonymous", encoding UTF-8). Because Gson builds the object
 * through the no-argument constructor, fields absent from stored JSON keep these defaults.
 */
package unnamed;

import com.google.common.base.Strings;

public class NetworkSettings
{
    /**
     * Stays 0 until the settings are stored; NetworkStore then sets it from the row's _id column.
     */
    private int id;

    private int type;
    private int subType;

    /**
     * Non-null empty defaults let callers use these strings without null checks unless a setter
     * stores null.
     */
    private String name = "";
    private String domain = "";
    private String server = "";
    private String remotePath = "";

    private String protocol = "";
    private int port;
    private int mode = 0; 
    private String encryption = "";
    private String encoding = "UTF-8";

    /**
     * New settings default to the user name "anonymous", with an empty password.
     */
    private String userName = "anonymous";
    private String password = "";
    private boolean save;
    private boolean passwordRequired;

    private String accessToken = "";
    private String refreshToken = "";
    private boolean anonymous;

    /**
     * Set for connections made by CloudConnectionActivity (type 5).
     */
    private boolean cloud;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getSubType()
    {
        return subType;
    }

    public void setSubType(int subType)
    {
        this.subType = subType;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    public String getRemotePath()
    {
        // Returns "/" for a null or empty path, so callers always get a root to start from. The
        // raw value is kept, though, so the stored JSON still holds it unchanged.
        return Strings.isNullOrEmpty(remotePath) ? "/" : remotePath;
    }

    public void setRemotePath(String remotePath)
    {
        this.remotePath = remotePath;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public String getEncryption()
    {
        return encryption;
    }

    public void setEncryption(String encryption)
    {
        this.encryption = encryption;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public boolean isSave()
    {
        return save;
    }

    public void setSave(boolean save)
    {
        this.save = save;
    }

    public boolean isPasswordRequired()
    {
        return passwordRequired;
    }

    /**
     * Only the flag is stored here; nothing in this class checks it against the password field.
     */
    public void setPasswordRequired(boolean isPasswordRequired)
    {
        this.passwordRequired = isPasswordRequired;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    public boolean isAnonymous()
    {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous)
    {
        this.anonymous = anonymous;
    }

    /**
     * This flag has no getter here; it reaches storage only through Gson serialization of the
     * field.
     */
    public void setCloud(boolean cloud)
    {
        this.cloud = cloud;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }
}

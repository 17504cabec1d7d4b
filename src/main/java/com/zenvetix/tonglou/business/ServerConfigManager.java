/*
 * Holds the selectable server environments parsed from an XML asset and remembers which one is
 * chosen. initDelegate builds a SAX handler and parses server_config.xml into WZServer objects
 * plus a default id. It then replaces that choice with the id saved in SharedPreferences, but only
 * if that id matches a parsed server. selectServer persists a new id only when it exists in the
 * list. clear nulls the handler, and getServer rebuilds it on demand. WZServer derives its service
 * URLs from host and port attributes, and getImageUrl appends an id to the media URL.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ServerConfigManager extends AbstractManager {
    // ---------------------------------
    // Constants
    // ---------------------------------
    private static final String       SERVER_IN_XML_FILE_NAME = "server_config.xml";
    // 用于存储当前环境配置;
    private static final String       SERVER_INDEX_FILE_NAME  = "server_id";
    /**
     * Key of the saved server id inside the preferences file named by SERVER_INDEX_FILE_NAME.
     */
    private static final String       PREF_KEY_SERVER_INDEX   = "server_select_index";

    // ---------------------------------
    // Global variables
    // ---------------------------------
    private static ServerConfigManager managerInstance        = new ServerConfigManager();
    /**
     * Null means released; set by initDelegate and nulled by clear, while several accessors read
     * it without a null check.
     */
    private ServerParseHandler        handler;
    /**
     * Plain in-memory flag, false by default and not persisted.
     */
    private boolean isOpen;

    // ---------------------------------
    // Constructors
    // ---------------------------------
    private ServerConfigManager() {
    }

    public static ServerConfigManager getInstance() {
        if (managerInstance == null) {
            managerInstance = new ServerConfigManager();
        }
        return managerInstance;
    }

    // ---------------------------------
    // Manager Methods
    // ---------------------------------
    @Override
    protected void initDelegate(final Context context) {
        handler = new ServerParseHandler();
        // Fills serverList and defaultSelectId from the asset; the returned server is not used
        // here.
        parseForServer(context);
        // 读取保存的服务器选择，默认为配置文件中的默认选择
        SharedPreferences sharePref = context.getApplicationContext().getSharedPreferences(SERVER_INDEX_FILE_NAME, Context.MODE_PRIVATE);
        // The fallback is the file's default id. For example, with a file default of 2 and a saved
        // 7 that no longer exists, setSelect fails and 2 stays selected.
        int defaultSelect = sharePref.getInt(PREF_KEY_SERVER_INDEX, handler.getCurrentSelect().getId());
        // setSelect leaves the current choice unchanged for ids absent from the list.
        handler.setSelect(defaultSelect);

    }

    @Override
    protected boolean isMemoryReleased() {
        return handler == null;
    }

    @Override
    public void clear() {
        handler = null;
    }

    public int getCurrentSelectId() {
        return handler.getCurrentSelect().getId();
    }

    public String getCurrentEnviroment() {
        if (handler == null || handler.getCurrentSelect() == null) {
            // Reported when released or when the selected id matches no parsed server.
            return "Production";
        }
        return handler.getCurrentSelect().getName();
    }

    // --------------------------------------
    // Public Functions
    // --------------------------------------
    public void selectServer(Context context, int id) {
        // Persists only ids that exist among the parsed servers; commit writes synchronously and
        // its result is ignored.
        if (handler.setSelect(id)) {
            SharedPreferences sharePref = context.getApplicationContext().getSharedPreferences(SERVER_INDEX_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sharePref.edit();
            ed.putInt(PREF_KEY_SERVER_INDEX, id);
            ed.commit();
        }
    }

    public List<WZServer> getServerList() {
        // Returns the handler's live list rather than a copy, so changes to it affect later
        // selection lookups.
        return handler.serverList;
    }

    public WZServer getServer(Context context) {
        if (isMemoryReleased()) {
            // After clear, this rebuilds the handler and reparses the asset before answering.
            init(context);
        }
        return handler.getCurrentSelect();
    }

    private WZServer parseForServer(Context context) {

        InputStream is = null;
        try {
            is = context.getAssets().open(SERVER_IN_XML_FILE_NAME);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();

            // Emptied first, so parsing again with the same handler does not append duplicate
            // entries.
            handler.serverList.clear();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(is));
            return handler.getCurrentSelect();
        } catch (Exception e) {
            // A missing asset, malformed XML or a non-numeric id is printed and null returned;
            // servers added before the failure stay in the list.
            e.printStackTrace();
        } finally {
            // The asset stream is closed on both the success and failure paths.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public String getImageUrl(Context context, String userId) {
        StringBuffer buf = new StringBuffer();
        // Goes through getServer, so the lazy re-initialization after clear applies.
        String url = ServerConfigManager.getInstance().getServer(context).getMediaServerUrl();
        // For example, a media URL ending in "/avatar" with userId "42" gives ".../avatar/usr-42".
        buf.append(url).append("/usr-").append(userId);
        return buf.toString();
    }

    public String getVoiceUrl(Context context, String voiceId) {
        // Voice ids use the same path pattern as image user ids.
        return getImageUrl(context, voiceId);
    }

    public void setScoreOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public final class WZServer {

        /**
         * These initial URLs are all replaced in the constructor, so no constructed WZServer
         * exposes them.
         */
        private String baseAppUrl         = "http://stg-app.server.example:80/ttx/service";

        private String mediaServerUrl     = "http://stg-media.server.example:80/ttx/server";

        private String webSite            = "http://www.website.example";

        private String imServiceUrl       = "http://stg-app.server.example:80/ttx/imService";

        private String cloudServiceUrl    = "http://stg-app.server.example:80//ttxfav/service";
        private String name;
        private int    id;

        private WZServer(Attributes config) {
            String appHost = config.getValue(ServerParseHandler.ATTR_SERVER_APP_HOST);
            String appPort = config.getValue(ServerParseHandler.ATTR_SERVER_APP_PORT);
            String mediaHost = config.getValue(ServerParseHandler.ATTR_SERVER_MEDIA_HOST);
            String mediaPort = config.getValue(ServerParseHandler.ATTR_SERVER_MEDIA_PORT);
            String cloudHost = config.getValue(ServerParseHandler.ATTR_SERVER_CLOUD_HOST);
            String cloudPort = config.getValue(ServerParseHandler.ATTR_SERVER_CLOUD_PORT);
            // Set straight from the attribute, which is null if the attribute is absent.
            webSite = config.getValue(ServerParseHandler.ATTR_SERVER_WEB_SITE);
            baseAppUrl = "http://" + appHost + ":" + appPort + "/wzone/service";
            mediaServerUrl = "http://" + mediaHost + ":" + mediaPort + "/tnws/services/MediaService/view/tnimages/avatar";
            imServiceUrl = "http://" + appHost + ":" + appPort + "/wzone/imService";
            cloudServiceUrl = "http://" + cloudHost + ":" + cloudPort + "/ttxfav/service";
            name = config.getValue(ServerParseHandler.ATTR_SERVER_NAME);
            // A missing or non-numeric id throws out of startElement, which ends the parse through
            // parseForServer's catch.
            id = Integer.parseInt(config.getValue(ServerParseHandler.ATTR_SERVER_ID));

        }

        /**
         * @return baseAppUrl
         */
        public String getAppBaseUrl() {
            return baseAppUrl;
        }

        /**
         *
         * @return mediaServerUrl
         */
        public String getMediaServerUrl() {
            return mediaServerUrl;
        }

        /**
         *
         * @return imServiceUrl
         */
        public String getImServerUrl() {
            return imServiceUrl;
        }

        public String getCloudServerUrl() {
            return cloudServiceUrl;
        }

        public String getWebsite() {
            return webSite;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }

    // ---------------------------------
    // Inner Classes
    // ---------------------------------
    private class ServerParseHandler extends DefaultHandler {

        public static final String  ATTR_SERVER_APP_HOST   = "app_host";
        public static final String  ATTR_SERVER_APP_PORT   = "app_port";
        public static final String  ATTR_SERVER_CLOUD_HOST = "cloud_host";
        public static final String  ATTR_SERVER_CLOUD_PORT = "cloud_port";
        public static final String  ATTR_SERVER_WEB_SITE   = "website";
        public static final String  ATTR_SERVER_MEDIA_HOST = "media_host";
        public static final String  ATTR_SERVER_MEDIA_PORT = "media_port";
        public static final String  ATTR_SERVER_NAME       = "name";
        public static final String  ATTR_SERVER_ID         = "id";

        public static final String  TAG_SERVER_CONFIG      = "server_list";
        public static final String  TAG_SERVER             = "server";

        public static final String  ATTR_DEFAULT_SELECT    = "default_select_id";

        /**
         * Servers are kept in document order; duplicate ids are allowed and lookups use the first
         * match.
         */
        private List<WZServer>      serverList             = new ArrayList<WZServer>();
        /**
         * Stays -1 until a server_list element supplies default_select_id.
         */
        private int                 defaultSelectId        = -1;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (TAG_SERVER_CONFIG.equals(localName)) {
                // default_select_id must be present and numeric, or parsing stops with an
                // exception.
                setDefaultSelectId(Integer.parseInt(attributes.getValue(ATTR_DEFAULT_SELECT)));
            } else if (TAG_SERVER.equals(localName)) {
                serverList.add(new WZServer(attributes));
            }
        }

        /**
         * Linear scan; the selection changes and true is returned only when some server has this
         * id.
         */
        public boolean setSelect(int id) {
            for (WZServer server : serverList) {
                if (server.getId() == id) {
                    setDefaultSelectId(id);
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the first server whose id equals the selected id, or null if none does.
         */
        public WZServer getCurrentSelect() {
            for (WZServer server : serverList) {
                if (server.getId() == defaultSelectId) {
                    return server;
                }
            }
            return null;
        }

        private void setDefaultSelectId(int serverId) {
            this.defaultSelectId = serverId;
        }
    }
}

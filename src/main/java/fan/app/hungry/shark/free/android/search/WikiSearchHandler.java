/*
 * Builds an OpenSearch request for one Wikipedia language edition, downloads the XML reply and
 * parses it with SAX, using this object as the content handler. XmlPathHandler turns each start
 * and end tag into a dotted path for onElement and onText, which together build one ScoredItem per
 * Section.Item: created at its start tag, filled from its Text, Description and Image children,
 * and appended to the results at its end tag. Call search first; getResults is empty until then.
 */
package fan.app.hungry.shark.free.android.search;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import fan.app.hungry.shark.free.android.locale.LanguageUtil;
import fan.app.hungry.shark.free.android.model.ScoredItem;

/**
 * Runs a Wikipedia OpenSearch query and collects the items of the XML reply.
 * Example query: http://en.wikipedia.org/w/api.php?action=opensearch&format=xml&search=Obama+barack
 */
public final class WikiSearchHandler extends XmlPathHandler {
	/**
	 * Returns the internal vector itself, so it reflects any later search call.
	 */
	public Vector<ScoredItem> getResults() { return results_; }
	private Vector<ScoredItem> results_;
	/**
	 * Item under construction between a Section.Item start tag and its end tag; null before the
	 * first item and after each end tag.
	 */
	private ScoredItem currentItem_;
    private String query_;
    private int languageIndex_;
    private int resultLimit_; 

	public WikiSearchHandler(String query, int languageIndex) {
		super();
		results_ = new Vector<ScoredItem>();
		currentItem_ = null;
        query_ = query;
        languageIndex_ = languageIndex;
        resultLimit_ = 10; // 10 results max
	}
	
	// Connect to Wikipedia and collect the search results.
	// RETURN: 0 on success, 1 on failure.
	public final int search() throws IOException {
		int rc = 0;
		
        // The query is URL-encoded as UTF-8, so "Obama barack" is sent as search=Obama+barack.
        String url = "http://"+LanguageUtil.languageCode(languageIndex_)+".wikipedia.org/w/api.php?action=opensearch";
        url += "&search="+URLEncoder.encode(query_, "utf-8");
        url += "&limit="+resultLimit_;
        url += "&format=xml";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(true);
		connection.setRequestMethod("GET");
		connection.connect();
		int responseCode = connection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			// Read the XML result
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(resultLimit_*1200); // initial size, grows as needed
			DataInputStream in = new DataInputStream(connection.getInputStream());
			int c = in.read();
			while (c != -1) {
				buffer.write(c);
				c = in.read();
			}
			byte[] bytes = buffer.toByteArray();
			
            // Decoding happens once on the complete byte array, so multi-byte UTF-8 characters are
            // never split.
            String xmlResult = new String(bytes, "utf-8");
            int n = xmlResult.length();
            if (n == 0) {
    			Log.e("fanapp", "ERROR in OpenSearchWikiSearchXMLHandler: Got 0-length xmlResult when connecting to "+url);
    			rc = 1; // failure
    		} else {
            	results_.clear();
            	// Only a declaration found after position 0 causes trimming; if none is found, the
            	// whole string is parsed as it is.
            	int pos = xmlResult.indexOf("<?xml");
            	if (pos > 0)
            		xmlResult = xmlResult.substring(pos); // cut off any leading garbage
            	try {
	            	SAXParserFactory factory = SAXParserFactory.newInstance();
	            	SAXParser parser = factory.newSAXParser();
	                XMLReader xr = parser.getXMLReader();
	            	xr.setContentHandler(this);
	            	// Never load external entities referenced by the reply
	            	xr.setEntityResolver(new EntityResolver() {
	            		@Override
	            		public InputSource resolveEntity(String publicId, String systemId) {
	            			return new InputSource(new StringReader(""));
	            		}
	            	});
					xr.parse(new InputSource(new StringReader(xmlResult)));
				} catch (Throwable t) {
					// Any failure, including a malformed reply, yields 1, and items appended
					// before the failure stay in results_; the log shows the first and last 10
					// characters of the reply.
					Log.e("fanapp", "ERROR in OpenSearchWikiSearchXMLHandler.Parse(): "+t.toString()+". xmlstart="+xmlResult.substring(0,Math.min(10,xmlResult.length()))+". xmlend="+
							xmlResult.substring(Math.max(0,xmlResult.length()-10)));
					rc = 1; // failure
				}
    		}
		} else {
			Log.e("fanapp", "ERROR in OpenSearchWikiSearchXMLHandler: Got rc="+responseCode+" when connecting to "+url);
			rc = 1; // failure
		}
		return rc;
	}

	@Override
	public final void onElement(String path, Attributes atts) {
		try {
			// count is set to the language index the search ran with.
			if (path.endsWith("Section.Item")) {
				currentItem_ = new ScoredItem();
				currentItem_.count = languageIndex_;
			} else if (path.endsWith("Item.Image")) {
				// <Image source="..." width="..." height="..." />
				currentItem_.imageUrl = atts.getValue("source");
				// A missing or non-numeric width or height throws and is logged below, after
				// imageUrl has already been set; e.g. width 200 and height 100 give 2.0, and
				// height 0 leaves aspectRatio unchanged.
				int imageWidth = Integer.parseInt(atts.getValue("width"));
				int imageHeight = Integer.parseInt(atts.getValue("height"));
				if (imageHeight != 0) {
					currentItem_.aspectRatio = (float) imageWidth / (float) imageHeight; // aspect ratio
				}
			}
		} catch(Exception e) {
			String error = "ERROR in OpenSearchWikiSearchXMLHandler: parsing exception while handling &lt;"+path+"&gt;";
			if (currentItem_ != null) {
				error += ". mCurrentItem = "+currentItem_.title;
			}
			Log.e("fanapp", error);
		}
	}

	@Override
	public final void onText(String path, String text) {
		try {
			if (path.endsWith("Item.Text")) {
				currentItem_.title = text;
			} else if (path.endsWith("Item.Description")) {
				currentItem_.description = text;
			} else if (path.endsWith("Section.Item")) {
				// The end tag of Section.Item completes the item, so its Text and Description
				// children have already been copied into it.
				results_.add(currentItem_);
				currentItem_ = null;
			}
		} catch(Exception e) {
			// Errors are logged only when the element had non-empty text.
			if (text != null && text.length() > 0) {
				Log.e("fanapp", "ERROR in OpenSearchWikiSearchXMLHandler: parsing exception while handling &lt;"+path+"&gt; of item "+currentItem_.title+". Got: " +text);
			}
		}
	}
}

package ordertotal;

import com.aldetec.xbotts.client.api.client.AbstractClientService;
import com.aldetec.xbotts.client.api.client.ClientRequest;
import com.aldetec.xbotts.client.api.client.ClientResponse;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The action of the order total bundle: answers an order
 * (&lt;Order&gt;&lt;Line quantity="2" price="1.50"/&gt;...&lt;/Order&gt;) with
 * &lt;Total lines="n" currency="c"&gt;sum of quantity times price&lt;/Total&gt;; the currency is the
 * action's attribute of that name.
 */
public class OrderTotalService extends AbstractClientService
{
	public ClientResponse runService(ClientRequest request) throws Exception
	{
		Element order = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(request.getMessage())).getDocumentElement();
		NodeList lines = order.getElementsByTagName("Line");
		BigDecimal total = new BigDecimal(0);
		for (int i = 0; i < lines.getLength(); i++)
		{
			Element line = (Element) lines.item(i);
			total = total.add(Money.line(line.getAttribute("quantity"), line.getAttribute("price")));
		}
		Object currency = request.getProperties().get("currency");
		return new ClientResponse("<Total lines=\"" + lines.getLength() + "\" currency=\"" + currency + "\">"
			+ Money.format(total) + "</Total>");
	}
}

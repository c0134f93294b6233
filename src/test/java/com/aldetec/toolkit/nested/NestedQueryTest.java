package com.aldetec.toolkit.nested;

import com.aldetec.toolkit.xmlsvelte.DOMBuilder;
import com.aldetec.toolkit.xmlsvelte.Element;

import java.sql.Connection;
import java.sql.DriverManager;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import junit.framework.TestCase;

/**
 * A nested query runs each subquery once per row of its parent, with the parent row's columns
 * put in for its $variables; rows and subqueries land in one XML tree. Runs against the MariaDB
 * database nestedquery that .ci/run sets up.
 */
public class NestedQueryTest extends TestCase {

    static Document run(NestedQuery nq) throws Exception {
        Element root = new Element("nestedQuery");
        Class.forName("com.mysql.jdbc.Driver");
        Connection conn = DriverManager.getConnection("jdbc:mysql://localhost/nestedquery", "nestedquery", "nestedquery");
        try {
            nq.executeQuery(conn, root);
        } finally {
            conn.close();
        }
        return DOMBuilder.buildDOMDocument(root);
    }

    public void testSubqueriesTakeTheirParentRowsValues() throws Exception {
        NestedQuery nq = new NestedQuery("{ select * from player where oid=1"
                + " { select * from player_items where playerid=$oid; order by itemid"
                + "   { select name from item where oid=$itemid; } } }");
        Document doc = run(nq);

        assertEquals("select * from player where oid=1", doc.getDocumentElement().getAttribute("query"));
        NodeList subQueries = doc.getElementsByTagName("subQuery");
        assertEquals(3, subQueries.getLength());
        assertEquals("select * from player_items where playerid=1 order by itemid",
                ((org.w3c.dom.Element) subQueries.item(0)).getAttribute("query"));
        assertEquals("select name from item where oid=11",
                ((org.w3c.dom.Element) subQueries.item(2)).getAttribute("query"));
        NodeList names = doc.getElementsByTagName("name");
        assertEquals(3, names.getLength());
        assertEquals("alice", names.item(0).getTextContent());
        assertEquals("sword", names.item(1).getTextContent());
        assertEquals("shield", names.item(2).getTextContent());
    }

    public void testRowValueWithAQuoteIsTakenAsAValue() throws Exception {
        NestedQuery nq = new NestedQuery("{ select 'O''Brien' as nick from player where oid=1"
                + " { select count(*) as n from player where name='$nick;' or name=$nick; } }");
        Document doc = run(nq);

        assertEquals("O'Brien", doc.getElementsByTagName("nick").item(0).getTextContent());
        assertEquals("0", doc.getElementsByTagName("n").item(0).getTextContent());
    }

    public void testSubqueryOfARowWithNullTakesNoEarlierRowsValue() throws Exception {
        NestedQuery nq = new NestedQuery("{ select p.oid, pi.itemid from player p"
                + " left join player_items pi on pi.playerid=p.oid and pi.itemid=10 order by p.oid"
                + " { select name from item where oid='$itemid;' } }");
        Document doc = run(nq);

        NodeList subQueries = doc.getElementsByTagName("subQuery");
        assertEquals(2, subQueries.getLength());
        assertEquals("select name from item where oid='10'",
                ((org.w3c.dom.Element) subQueries.item(0)).getAttribute("query"));
        // bob has no item 10: his subquery must not reuse alice's
        assertEquals("select name from item where oid=''",
                ((org.w3c.dom.Element) subQueries.item(1)).getAttribute("query"));
    }
}

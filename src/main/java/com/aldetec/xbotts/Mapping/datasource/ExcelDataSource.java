/*
 * Converts between Excel workbooks and DOM documents in both directions. marshall hands the input
 * stream to a Xerces DOMParser built on a ParserConfig made from the inherited properties.
 * unmarshall reads the document element's element children as sheets, their element children as
 * rows, and the rows' element children as cells, and writes a JExcelApi workbook to the given
 * stream. It makes two passes over the sheet nodes: the first creates the sheets and the second
 * fills them by position, so both passes must skip non-element nodes the same way. buildRow sets
 * sizes and hands each cell element to buildCell, which reads data and format children through the
 * getAttribute overloads and their defaults.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.biff.DisplayFormat;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.Orientation;
import jxl.format.Pattern;
import jxl.format.ScriptStyle;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Formula;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableFont.FontName;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ExcelDataSource extends AbstractDataSource
{
	/**
	 * Round-trip driver: marshals a workbook with headers on, writes the DOM out as XML through an
	 * identity Transformer, then unmarshals the same document back into a workbook; exceptions are
	 * only printed.
	 */
	public static void main(String[] args)
	{
		String sep = File.separator;
		String jxlpath = "C:\\BIE\\translation\\data\\";
		 
        // call the marshall method 
        HashMap mockMap = new HashMap();
        
        try
        {
			ExcelDataSource eds = new ExcelDataSource();
			// unmarshall reads HASHEADERS from these same properties, so the rebuilt workbook
			// regains a header row made from the column element names.
			mockMap.put("HASHEADERS", "true");
			eds.setProperties(mockMap);
			InputStream in = new FileInputStream(new File(jxlpath + "质监局.xls"));
			Document doc;
			try
			{
				doc = eds.marshall(in);
			} finally
			{
				in.close();
			}
	        
			FileOutputStream fs = new FileOutputStream(jxlpath + "质监局.xml");
			try
			{
				TransformerFactory transFactory = TransformerFactory.newInstance();
				Transformer transformer = transFactory.newTransformer();
				transformer.transform(new DOMSource(doc), new StreamResult(fs));
			} finally
			{
				fs.close();
			}
           
            // call the unmarshall method 
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            eds.unmarshall(doc, baos);
            
            // write out our reconstituted excel file
            byte[] xcel = baos.toByteArray();
            baos.close();
            // Writes to the same path read at the start, so the source workbook is replaced by the
            // rebuilt one.
            fs = new FileOutputStream(jxlpath + "质监局.xls");
            try
            {
                fs.write(xcel);
                fs.flush();
            } finally
            {
                fs.close();
            }
        } catch (Exception e)
        {
			e.printStackTrace();
		}
	}

	public ExcelDataSource()
	{
		super();
	}

	/** 
	 * @param data the Excel input to parse into a DOM document
	 */
	public Document marshall(InputStream data) throws DataSourceException
	{
		try
		{
			// Parsing is left to the parser configuration; any failure, including I/O, reaches the
			// caller wrapped in DataSourceException.
			ParserConfig parser = new ParserConfig(super.getProperties());
			DOMParser p = new DOMParser(parser);
			InputSource i = new InputSource(data);
			p.parse(i);
			return p.getDocument();
		} catch (Exception e)
		{
			throw new DataSourceException(e);
		}
	}

	public void unmarshall(Document doc, OutputStream out) throws DataSourceException
	{
		try
		{
			Map parseProperties = super.getProperties();
			boolean useHeaders = false;
            try
            {
                // A non-String value here throws ClassCastException, which the empty catch
                // swallows, so headers stay off unless the value is exactly the String "true".
                if((String)parseProperties.get("HASHEADERS") != null && ((String)parseProperties.get("HASHEADERS")).equals("true"))
                {
                    useHeaders = true;
                }
            } catch(Exception e)
            {
            }
			WorkbookSettings ws = new WorkbookSettings();
            // The workbook locale is fixed to Chinese (China) rather than the JVM default.
            ws.setLocale(new Locale("ZH","CN"));
			WritableWorkbook w = Workbook.createWorkbook(out, ws);
			Element element = doc.getDocumentElement();
			
			int sheetIndex = 0;
			NodeList sheetList = element.getChildNodes();
			for (int i = 0; i < sheetList.getLength(); i++)
			{
				Node sheet = sheetList.item(i);
				if (sheet.getNodeType() == Node.ELEMENT_NODE)
				{
					String sheetName = new String();
					if(sheet.getAttributes() != null &&
							sheet.getAttributes().getNamedItem("name") != null)
					{
						sheetName = sheet.getAttributes().getNamedItem("name").getNodeValue();
					}
					// An unnamed sheet is named from its position among element children, e.g. the
					// third sheet element becomes "sheet2".
					if(sheetName == null || sheetName.equals(""))
					{
						sheetName = "sheet" + sheetIndex;
					}
					// sheets are created in document order so they line up with the second pass
					w.createSheet(sheetName, sheetIndex++);
				}
			}
			
			WritableSheet[] writableSheetList = w.getSheets();
			sheetIndex = 0;

			for(int i = 0; i < sheetList.getLength(); i++)
			{
				Node sheet = sheetList.item(i);
				if(sheet.getNodeType() == Node.ELEMENT_NODE)
				{
					String sheetName = new String();
					// Indexed by the same counter as the first pass, so the n-th sheet element
					// fills the n-th created sheet.
					WritableSheet s = writableSheetList[sheetIndex++];
					NodeList rowList = sheet.getChildNodes();
					int rowIndex = 0;
					for(int j = 0; j < rowList.getLength(); j++)
					{
						Node row = rowList.item(j);
						if(row.getNodeType() == Node.ELEMENT_NODE)
						{
							
			                // With headers on, the first element row also gives row 0, whose cells
			                // show the column element names rather than their data.
			                if (useHeaders == true && rowIndex == 0){
			                    // The header row always gets the default height of 255, and the
			                    // true flag makes buildCell write element names with default
			                    // formatting.
			                    buildRow(s, rowList.item(j), rowIndex++, 255, true);
			                }
			                {
								int rowNum;
								try
								{
									// An explicit index attribute counts data rows, so it moves one
									// down below a header row. Only rows without a usable index
									// advance the running counter, so after a header row the next
									// unindexed row is row 1.
									rowNum = Integer.parseInt(row.getAttributes().getNamedItem("index").getNodeValue()) + (useHeaders ? 1 : 0);
								} catch (Exception e)
								{
									rowNum = rowIndex++;
								}
								// A missing, non-numeric or non-positive height attribute leaves
								// the default of 255.
								int rowHeight = 255;
								try
								{
									rowHeight = Integer.parseInt(row.getAttributes().getNamedItem("height").getNodeValue());
									if(rowHeight <= 0) rowHeight = 255;
								} catch (Exception e)
								{
									// do nothing, height has been set to default
								}
								buildRow(s, rowList.item(j), rowNum, rowHeight,false);
			                }
						}
					}
				}
			}
			
			// Write the workbook
			w.write();
			// write must come before close; nothing reaches out until write serialises the sheets.
			w.close();
			return;
		} catch (Exception e)
		{
			throw new DataSourceException(e);
		}
	}

	/**
	 * Rows with no child nodes are skipped outright, so they set no row height. A cell's column
	 * comes from its index attribute, or else from a counter that counts only unindexed cells. For
	 * example, cells with index 3, none, none land in columns 3, 0 and 1.
	 */
	private void buildRow(WritableSheet s, Node row, int rowNum, int rowHeight,boolean processHeaders) throws Exception
	{
		if (row.hasChildNodes() == false) return;
		
		s.setRowView(rowNum, rowHeight, false);
		
		NodeList colList = row.getChildNodes();
		int colIndex = 0;
		for (int k = 0; k < colList.getLength(); k++)
		{
			Node col = colList.item(k);

			if (col.getNodeType() == Node.ELEMENT_NODE)
			{
				int colNum;
				try
				{
					colNum = Integer.parseInt(col.getAttributes().getNamedItem("index").getNodeValue());
				} catch (Exception e)
				{
					colNum = colIndex++;
				}
				// The width defaults to 19 when it is missing, non-numeric or not positive.
				int colWidth = 19;
				try
				{
					colWidth = Integer.parseInt(col.getAttributes().getNamedItem("width").getNodeValue());
					if(colWidth <= 0) colWidth = 19;
				} catch (Exception e)
				{
					// do nothing, width has been set to default
				}
				// Column width applies to the whole column, so each row overwrites it and the last
				// cell processed in a column sets the final width.
				s.setColumnView(colNum, colWidth);
				buildCell(s, col, row, rowNum, colNum,processHeaders);
			}
		}
	}

	private void buildCell(WritableSheet s, Node col, Node row, int rowNum, int colNum) throws Exception
	{
		buildCell(s,col,row,rowNum,colNum,false);
	}
	/**
	 * The type attribute chooses the cell kind and defaults to "Label". In header mode the cell
	 * text is the column element's own name and its format child is ignored; otherwise a cell
	 * without a data child adds nothing.
	 */
	private void buildCell(WritableSheet s, Node col, Node row, int rowNum, int colNum,boolean processHeaders) throws Exception
	{
		String colType = "Label";
		if(col.getAttributes() != null)
		{
			if(col.getAttributes().getNamedItem("type") != null)
			{
				colType = col.getAttributes().getNamedItem("type").getNodeValue();
			}
		}

		Node dataNode = null;
		Node formatNode = null;
		Node fontNode = null;
		Node borderNode = null;
		Node formatStringNode = null;
		NodeList list = col.getChildNodes();
		for(int i = 0; i < list.getLength(); i++)
		{
			Node n = list.item(i);
			// The loop does not break, so when a name repeats, the last data or format child is
			// the one used.
			if(n.getNodeName().equals("data"))
			{
				dataNode = n;
			}
			else if (n.getNodeName().equals("format"))
			{
				formatNode = n;
			}
		}
		if(dataNode == null && !processHeaders)
		{
			return;
		}
		
		if(processHeaders){
			formatNode = null;
		}
		
		if(formatNode != null && formatNode.hasChildNodes())
		{
			NodeList format = formatNode.getChildNodes();
			for(int i = 0; i < format.getLength(); i++)
			{
				Node n = format.item(i);
				String name = n.getNodeName();
				if(name.equals("font"))
				{
					fontNode = n;
				}
				else if(name.equals("border"))
				{
					borderNode = n;
				}
				else if(name.equals("format_string"))
				{
					formatStringNode = n;
				}
			}
		}
		
		String data = "";
        if(processHeaders){
        	data = col.getNodeName();
        } else{
			if (dataNode.hasChildNodes()){
				NodeList dataChildren = dataNode.getChildNodes();
				for(int i = 0; i < dataChildren.getLength(); i++){
					Node n = dataChildren.item(i);
					// Only the first text or CDATA child of data counts; if there is none, the
					// cell text stays empty.
					if(n.getNodeType() == Node.CDATA_SECTION_NODE || n.getNodeType() == Node.TEXT_NODE){
						data = n.getNodeValue();
						break;
					}
				}
			}
        }
        // Each font, format and border value falls back to its default when its node or attribute
        // is missing, e.g. no font node gives Arial 12, weight 400, black.
        FontName fontName = WritableFont.createFont(getAttribute(fontNode, "name", "Arial"));
        int pointSize = getAttribute(fontNode, "size", 12);
        
		int weight = getAttribute(fontNode, "weight", 400);
		Colour color = Colour.getInternalColour(getAttribute(fontNode, "color", Colour.BLACK.getValue()));
		boolean italic = getAttribute(fontNode, "italic", false);
		ScriptStyle scriptStyle = ScriptStyle.getStyle(getAttribute(fontNode, "script", ScriptStyle.NORMAL_SCRIPT.getValue()));
		UnderlineStyle underlineStyle = UnderlineStyle.getStyle(getAttribute(fontNode, "underline", UnderlineStyle.NO_UNDERLINE.getValue()));

		WritableFont font = new WritableFont(fontName, pointSize, WritableFont.NO_BOLD, italic, underlineStyle, color, scriptStyle);
		// Weight has only two outcomes: 700 gives bold, while 400 or 300 stay normal.
		if(weight > 400)
		{
			font = new WritableFont(fontName, pointSize, WritableFont.BOLD, italic, underlineStyle, color, scriptStyle);
		}
		
		Alignment alignment = Alignment.getAlignment(getAttribute(formatNode, "align", Alignment.GENERAL.getValue()));
		Orientation orientation = Orientation.getOrientation(getAttribute(formatNode, "orientation", Orientation.HORIZONTAL.getValue()));
		VerticalAlignment valignment = VerticalAlignment.getAlignment(getAttribute(formatNode, "valign", VerticalAlignment.BOTTOM.getValue()));
		boolean wrap = getAttribute(formatNode, "wrap", false);
		Pattern pattern = Pattern.getPattern(getAttribute(formatNode, "pattern", Pattern.NONE.getValue()));
		Colour backgroundColor = Colour.getInternalColour(getAttribute(formatNode, "color", Colour.DEFAULT_BACKGROUND.getValue()));
		
		BorderLineStyle top = BorderLineStyle.getStyle(getAttribute(borderNode, "top", BorderLineStyle.NONE.getValue()));
		BorderLineStyle bottom = BorderLineStyle.getStyle(getAttribute(borderNode, "bottom", BorderLineStyle.NONE.getValue()));
		BorderLineStyle right = BorderLineStyle.getStyle(getAttribute(borderNode, "right", BorderLineStyle.NONE.getValue()));
		BorderLineStyle left = BorderLineStyle.getStyle(getAttribute(borderNode, "left", BorderLineStyle.NONE.getValue()));

		WritableCell cell = null;
		
		WritableCellFormat cellFormat = new WritableCellFormat(font);
		// If any typed branch fails (non-numeric Number data, a missing format_string or
		// dateFormat for Date, a missing formula attribute, an unknown number format), the cell
		// becomes a text Label. Any cellFormat set before the failure is kept.
		try
		{
			if (colType.equals("Number"))
			{
				double doubleData = Double.parseDouble(data);
				cell = new jxl.write.Number(colNum, rowNum, doubleData);
				if(formatStringNode != null)
				{
					String numFormatClass = formatStringNode.getAttributes().getNamedItem("class").getNodeValue();
					// The class attribute names a public static field of jxl.write.NumberFormats,
					// looked up by reflection.
					cellFormat = new WritableCellFormat(font, getDisplayFormat(numFormatClass, "jxl.write.NumberFormats"));
				}
			} else if (colType.equals("Date"))
			{
				String dateFormatString = formatStringNode.getAttributes().getNamedItem("dateFormat").getNodeValue();
				DateFormat dateFormat = new DateFormat(dateFormatString);
				cellFormat = new WritableCellFormat(font, dateFormat);
				// Data is epoch milliseconds. The local zone and daylight offsets for that instant
				// are added, e.g. in UTC+8 without daylight time, 0 becomes 28,800,000 ms, 08:00
				// on 1 January 1970.
				Date dte = new Date(Long.parseLong(data));
				Calendar cal = Calendar.getInstance();
				cal.setTime(dte);
				long zoneOffset = cal.get(Calendar.ZONE_OFFSET);
				long dstOffset = cal.get(Calendar.DST_OFFSET);
				long utcValue = dte.getTime() + zoneOffset + dstOffset;
				cell = new DateTime(colNum, rowNum, new Date(utcValue));
			} else if (colType.indexOf("Formula") >= 0)
			{
				String formula = col.getAttributes().getNamedItem("formula").getNodeValue();
				cell = new Formula(colNum, rowNum, formula);
			} else
			{
				cell = new Label(colNum, rowNum, data);
			}
		} catch (Exception e)
		{
			cell = new Label(colNum, rowNum, data);
		}
		
		// Applied after the cell is chosen, so these settings and the borders also style fallback
		// Labels; every cell is left unlocked.
		cellFormat.setLocked(false);
		cellFormat.setAlignment(alignment);
		cellFormat.setOrientation(orientation);
		cellFormat.setVerticalAlignment(valignment);
		cellFormat.setBackground(backgroundColor, pattern);
		cellFormat.setWrap(wrap);
		
		cellFormat.setBorder(Border.TOP, top);
		cellFormat.setBorder(Border.BOTTOM, bottom);
		cellFormat.setBorder(Border.LEFT, left);
		cellFormat.setBorder(Border.RIGHT, right);

		cell.setCellFormat(cellFormat);
		
		s.addCell(cell);
	}

	/**
	 * Returns defaultValue only when n is null; otherwise the result is true just for the exact
	 * value "true" and false in every other case, including a missing attribute.
	 */
	private boolean getAttribute(Node n, String attr, boolean defaultValue)
	{
		if(n == null) return defaultValue;
		if(n.getAttributes() != null &&
				n.getAttributes().getNamedItem(attr) != null)
		{
			String attrValue = n.getAttributes().getNamedItem(attr).getNodeValue();
			if(attrValue.equals("true"))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A missing or non-integer value gives the default, e.g. weight="bold" yields 400.
	 */
	private int getAttribute(Node n, String attr, int defaultValue)
	{
		if(n == null) return defaultValue;
		int returnValue = defaultValue;
		try
		{
			if(n.getAttributes() != null &&
					n.getAttributes().getNamedItem(attr) != null)
			{
				int attrValue = Integer.parseInt(n.getAttributes().getNamedItem(attr).getNodeValue());
				returnValue = attrValue;
			}
		} catch(Exception e)
		{
			returnValue = defaultValue;
		}
		return returnValue;
	}
	
	/**
	 * A present attribute is returned as written; the default is used only for a null node or a
	 * missing attribute.
	 */
	private String getAttribute(Node n, String attr, String defaultValue)
	{
		if(n == null) return defaultValue;
		String returnValue = defaultValue;
		String attrValue = null;
		if(n.getAttributes() != null &&
				n.getAttributes().getNamedItem(attr) != null)
		{
			attrValue = n.getAttributes().getNamedItem(attr).getNodeValue();
		}
		if(attrValue != null){
			returnValue = attrValue;
		}
		return returnValue;
	}
	
	/**
	 * The field is static, so the object passed to get is ignored; an unknown name throws
	 * NoSuchFieldException, which buildCell turns into a Label.
	 */
	private DisplayFormat getDisplayFormat(String name, String formatClass) throws Exception
	{
		Class clazz = Class.forName(formatClass);
		Field f = clazz.getField(name);
		return (DisplayFormat)f.get(new Object());
	}

	/**
	 * Describes both configurable properties, each optional with a Boolean false default.
	 */
	public List getPropertyDefaults()
    {
        List props = new ArrayList();
        Boolean b = new Boolean(false);
		
        Property hasHeaders = new Property("HASHEADERS",b,b.getClass(),false,"optional","Turns on/off header processing. Defaults to off.");
        hasHeaders.setDisplayName("Process headers?");
        
		props.add(hasHeaders);
        
        Property pureData = new Property("PUREDATA",b,b.getClass(),false,"optional","Turns off the format of each cell. Defaults to off.");
        pureData.setDisplayName("Data only?");
        props.add(pureData);
        
        return props;
    }
}

/*
 * Renders the runtime states of process instances as HTML table rows from a map of process id to
 * lists of activity instance metas. Each process gets a header row, and each activity gets a row
 * of state cells showing the start time and a duration shaded by getRGB against the DAO's longest
 * duration for that state in the package. render locks the entry set, meta lists and state lists
 * while iterating, but renderAsynch does not. Output stops once maxLineItems is used up.
 */
package com.aldetec.bie.bpm.bpml.editor.view;

import com.aldetec.bie.bpm.engine.runtime.ActivityInstanceMeta;
import com.aldetec.bie.bpm.engine.runtime.ActivityInstanceMetaDAO;
import com.aldetec.bie.bpm.engine.runtime.State;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspWriter;

public class RuntimeView {

	/**
	 * Shared by all calls, and used only to look up the maximum duration of a state.
	 */
	static ActivityInstanceMetaDAO dao = ActivityInstanceMetaDAO.newInstance();

    /**
     * Red is the duration's share of the span from dmin to dmax times 255, blue is the remainder,
     * and green is blue times 0.66, with each truncated. With dmin 0, dmax 100 and duration 50,
     * this gives rgb(127,83,127). Math.max keeps a dmax of 0 from dividing by zero when dmin is 0.
     */
    public static String getRGB(long duration, long dmin, long dmax) {
        long r = new Double((double)(duration-dmin) / (Math.max(1L,dmax)-dmin)*255).longValue();
        long b = new Double((1-(double)(duration-dmin) / (Math.max(1L,dmax)-dmin))*255).longValue();

        StringBuffer rgb=new StringBuffer();
        rgb.append("rgb(");
        rgb.append(r).append(",").append(new Double(((double)b*.66)).longValue()).append(",").append(b);
        rgb.append(")");

        return rgb.toString();
    }

    /**
     * SimpleDateFormat is not thread-safe, so each use below synchronizes on this shared instance.
     */
    static DateFormat longFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss:S");

    public static void render(String packageNS, Map metaMap, JspWriter out, boolean showKill, int maxLineItems) throws Exception{

        // Caches state maxima for this call only, so each state name costs one DAO query per
        // render.
        Map maxMap=new HashMap();
        // Iterating a synchronizedSet requires holding its lock, which the block below takes.
        Set entries=Collections.synchronizedSet(metaMap.entrySet());
        int count=0;
        int total =entries.size();
        // maxLineItems capped at the number of processes in the map.
        int displayed=maxLineItems;
        if(displayed>total) displayed=total;
        out.println("<tr><td colspan=2>Displaying "+displayed+" of "+total+" records</td></tr>");

        synchronized ( entries ) {
            Iterator iter = entries.iterator();
            String processId,currentActivityId;
            while ( iter.hasNext() && count<maxLineItems) {
                Map.Entry nextEntry = (Map.Entry) iter.next();
                processId = (String) nextEntry.getKey();
                List metaList = (List) nextEntry.getValue();

                synchronized(metaList) {
                    Iterator metaIter = metaList.iterator();
                    printProcessHeader(out,processId,showKill);

                    currentActivityId = null;

                    while ( metaIter.hasNext()&&count<maxLineItems) {

                        ActivityInstanceMeta meta = (ActivityInstanceMeta) metaIter.next();
                        // Each activity row uses one unit of maxLineItems.
                        count++;

                        printMetaHeader(out,meta);

                        List states=meta.getStates();
                        synchronized(states) {
                            renderStates(states,out,maxMap, packageNS);
                        }

                        out.println("</tr>");
                    }
                    // A finished process also uses a unit. With maxLineItems 5 and two activities
                    // per process, the first process uses 3 units and the second stops after two
                    // rows.
                    count++;
                }
            }
        }
    }

    public static void renderAsynch(String packageNS, Map metaMap, JspWriter out, boolean showKill, int maxLineItems) throws Exception{

        Map maxMap=new HashMap();
        Set entries=Collections.synchronizedSet(metaMap.entrySet());
        int count=0;
        Iterator iter = entries.iterator();
        int total =entries.size();
        int displayed=maxLineItems;
        if(displayed>total) displayed=total;
        out.println("<tr><td colspan=2>Displaying "+displayed+" of "+total+" records</td></tr>");

        String processId,currentActivityId;
        while ( iter.hasNext() && count<maxLineItems) {
            Map.Entry nextEntry = (Map.Entry) iter.next();
            processId = (String) nextEntry.getKey();
            List metaList = (List) nextEntry.getValue();

              Iterator metaIter = metaList.iterator();
              printProcessHeader(out,processId,showKill);

              currentActivityId = null;

              while ( metaIter.hasNext()&&count<maxLineItems) {

                  ActivityInstanceMeta meta = (ActivityInstanceMeta) metaIter.next();
                  count++;

                  printMetaHeader(out,meta);
                  renderStates(meta.getStates(),out,maxMap,packageNS);
                  out.println("</tr>");
              }
              count++;
          }
        }

        /**
         * With showKill, the header links to the page's kill function, called with the process id.
         */
        private static void printProcessHeader(JspWriter out, String processId, boolean showKill) throws Exception{
            if(showKill) {
                out.println("<tr><td style='color: gray' colspan=21>");
                out.println("<B><a href=\"#\" onclick=\"javascript: kill('"+ processId+"')\"> --- Kill  --- </a></b>");

                out.println("Process["+processId+"]");
                out.println("</td></tr>");
            }
            else {
              out.println("<tr><td style='color: gray' colspan=21>Process["+processId+"]</td></tr>");
            }

        }

        private static void printMetaHeader(JspWriter out,ActivityInstanceMeta meta) throws Exception{

            out.println("<tr class='contentTableSmall'>");
            // Opens the activity's row with its name cell; renderStates adds the state cells and
            // the caller closes the row.
            out.print("<td>&nbsp;-");
            out.print(meta.getActivityName());
            out.print("</td>");
            out.print("\n");

        }

        /**
         * A null argument would throw, and the only callers here pass details, which renderStates
         * never leaves null.
         */
        private static String escapeHtml(String s) {
            StringBuffer sb = new StringBuffer(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '&': sb.append("&amp;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&#39;"); break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }

        /**
         * Writes four cells per state: a spacer, the state name, the start time and the shaded
         * duration.
         */
        private static void renderStates(List states,JspWriter out,Map maxMap,String packageNS) throws Exception{
            int count=0;
            Iterator statesIter = states.iterator();
            while ( statesIter.hasNext() ) {

              count++;
              State state		= (State)statesIter.next();
              long max			;

              // The maximum comes from maxMap when known; otherwise it comes from the DAO and is
              // cached under the state name.
              if (maxMap.containsKey(state.getState())) {
                max=((Long)maxMap.get(state.getState())).longValue();
              } else {
                Long maxDuration 	= new Long(dao.getMaxDuration(packageNS,state.getState()));
                maxMap.put(state.getState(),maxDuration);
                max=maxDuration.longValue();
              }
              String rgb 		= getRGB(state.getDuration(),0,max);

              String details=state.getDetails();
              if(details==null) details="";

              out.println("<td>&nbsp;</td>");

              out.println("<td class=\""+state.getState()+"\">");
              // A state with id -1 shows only its name. Other states get a hidden details div, and
              // an aborted state also gets a link that toggles that div and shows the details as a
              // tooltip.
              if(state.getId()!=-1) {
                if(state.getState().equals("aborted")) {
                  out.println("<a ");
                  out.println("href=\"javascript:toggleDetails('stateDetails_"+ state.getId()+"')\" title=\""+ escapeHtml(details) +"\">");
                }
                out.println(state.getState());
                if(state.getState().equals("aborted")) {
                  out.println("</a>");
                }
                out.println("<div style='display: none;text-align: left: vertical-align: bottom' ");
                out.println("ID='stateDetails_"+state.getId()+"' name='stateDetails_"+ state.getId()+"'>");
                out.println(escapeHtml(details));
                out.println("</div>");
              }
              else {
                out.println(state.getState());
              }

              out.println("</td>");

              out.println("<td class='contentTableSmall'>");
              String startTime;
              synchronized (longFormat) {
                startTime = longFormat.format(new Date(state.getStartTime()));
              }
              out.println(startTime);
              out.println("</td>");
              out.println("<td style=\"background: "+rgb+"\">");
              out.println(state.getDuration());
              out.println("ms</td>");
            }

           // Pads to four states with four-column filler cells: one state gets three, none gets
           // four, and four or more get none.
           for( int i=count;i<=3;i++) {
              out.println("<td colspan=4>&nbsp;</td>");
           }
        }
}

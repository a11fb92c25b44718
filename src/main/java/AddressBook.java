import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class AddressBook {
  protected  String  from;
  protected  String  fromName;
  protected  String  fromAddress;
  protected  String  to;
  protected  String  cc;
  protected  String  lines[];
  protected  String  subject;
  protected  String  rawDate;
  protected  String  head;
  protected  String  body;
  protected  String  guiText;
  protected  String  unique;
  protected  Vector  fromV;
  protected  Vector  toAddresses;
  protected  Vector  ccAddresses;
  protected  int     messageNumber;
  protected  Date    date;

  /**
   * msg uses '\n' line breaks. Without a blank line, indexOf gives -1, so head is empty and body
   * is the whole message. Otherwise head keeps the last header's '\n' and body starts with the
   * blank line's '\n'.
   */
  public AddressBook(String msg,String u,int index) {
    //Save the identifier and the index of the message.
    unique        = u;
    messageNumber = index;

    //Split the message into header and body, and the header into separate lines.
    head  = msg.substring(0,msg.indexOf("\n\n")+1);
    body  = msg.substring(msg.indexOf("\n\n")+1,msg.length());
    lines = split(head,"\n");	  //lines is an array with each header line as a separate entry
    // Headers are found by case-insensitive prefix, so the first line starting with the name wins.
    subject = getHeaderValue(lines,"Subject",false);

    //Parse the date; fall back to the current time if it cannot be parsed.
    rawDate = getHeaderValue(lines,"Date",false);
    try {
      // An empty or unparsable Date header throws here, and the current time is used instead.
      date = new Date(rawDate);
    } catch (IllegalArgumentException iae) {
      date = new Date(System.currentTimeMillis());
      }

    //Generate name/address lists from the various header lines.
    fromV = parseAddresses(lines,"From",true);
    toAddresses = parseAddresses(lines,"To",true);
    ccAddresses = parseAddresses(lines,"Cc",true);

    // Requires a From header. fromV holds the name, then the address, and is empty when the header
    // is absent.
    fromName    = (String)fromV.elementAt(0);
    fromAddress = (String)fromV.elementAt(1);

    //Save the header data.
    from = getHeaderValue(lines,"From",true);
    // Each address after the first starts a new line indented nine spaces, so "a@x, b@y" becomes
    // "a@x,\n         b@y".
    String x[] = split(getHeaderValue(lines,"To",true),",");
    to = "";
    for (int y=0; y<x.length; y++) {
      if (y > 0) {
        to = new StringBuffer(to).append(",\n         ").toString();
        }
      to = new StringBuffer(to).append(x[y].trim()).toString();
      }
    x = split(getHeaderValue(lines,"Cc",true),",");
    cc = "";
    for (int y=0; y<x.length; y++) {
      if (y > 0) {
        cc = new StringBuffer(cc).append(",\n         ").toString();
        }
      cc = new StringBuffer(cc).append(x[y].trim()).toString();
      }

    guiText = buildGuiText();
  }

  private String getBody(String m) {
    return(m.substring(m.indexOf("\n\n")+1,m.length()));
  }

  private String getHeader(String m) {
    return(m.substring(0,m.indexOf("\n\n")+1));
  }

  /**
   * StringTokenizer skips empty tokens, so repeated separators collapse and an empty string yields
   * a zero-length array.
   */
  String[] split(String buf, String sep) {
    StringTokenizer st = new StringTokenizer(buf, sep);
    String[] list = new String[st.countTokens()];
    for (int i = 0; i < list.length; i++) {
      list[i] = st.nextToken();
      }
    return(list);
  }

  /**
   * Joins subject, sender name and date with the same separator literal. The date part reads like
   * "5-Mar-2001 1:07 PM".
   */
  private String buildGuiText() {
    //This returns subject, sender name and date joined by a separator.
    String fieldText = "";

    //Without a date field the date part is left empty.
    if (rawDate.equals("") == true) {
      return(new StringBuffer(subject).append("jstmlmainstay4358534474683").append(fromName).append("jstmlmainstay4358534474683").append(fieldText).toString());
      }

    String months[] = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    // getMonth is 0-based and getYear counts from 1900, hence the table index and the added 1900.
    String datePart = new StringBuffer(fieldText).append(date.getDate()).append("-").append(months[date.getMonth()]).append("-").append(date.getYear()+1900).append(" ").toString();
    int hours = date.getHours();
    int PM = 0;
    // Converts to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, and 13 becomes 1 PM.
    if (hours >= 12) {
      PM=1;
      if (hours >= 13) {
        hours=hours-12;
        }
    } else {
      if (hours == 0) {
        hours=12;
        }
      }
    datePart = new StringBuffer(datePart).append(hours).append(":").toString();
    // Pads minutes below 10, so 7 prints as "07".
    if (date.getMinutes() <= 9) {
      datePart = new StringBuffer(datePart).append("0").toString();
      }
    datePart = new StringBuffer(datePart).append(date.getMinutes()).toString();
    if (PM != 0) {
      datePart = new StringBuffer(datePart).append(" PM").toString();
    } else {
      datePart = new StringBuffer(datePart).append(" AM").toString();
      }
    return(new StringBuffer(subject).append("jstmlmainstay4358534474683").append(fromName).append("jstmlmainstay4358534474683").append(datePart).toString());
  }

  /**
   * Removes parenthesized comments outside double quotes, parentheses included. Nesting is not
   * counted, so the first ')' ends the comment. A quote written as <"> does not toggle quoting.
   */
  private String stripComments(String input) {
    String output   	= new String();
    int    len         	= input.length();
    boolean inQuotes     = false;	//to escape comments in the quotes
    boolean inComment     = false;	//true when in a comment section

      for(int i = 0; i < len;i++) {
      char ch = input.charAt(i);
      if (ch == '"') {
        if ((i > 1) && (input.charAt(i-1) == '<') && (input.charAt(i+1) == '>')) {
          //do nothing -- this is a quote between angle brackets, as in <">
          } else {
            inQuotes = (inQuotes == true) ? false: true;
            }
      } else if (ch == '(' && !inQuotes)  {
          inComment = true;
          continue;
      } else if (ch == ')' && !inQuotes)  {
          inComment = false;
          continue;
          }
        if (!inComment) { //filter out comments
          output += ch;
          }
      }
    return(output.trim());
  }

  /**
   * Edits the array in place and returns it. Outside quotes, a ':' drops the group name before it
   * ("Team: a@x" gives "a@x"), and a ';' drops everything from itself on.
   */
  private String[] cleanAddresses(String s[]) {
    //Loop through each entry separately.
    for (int x=0; x<s.length; x++) {
      boolean inQuotes = false;
      int entryLength = s[x].length();
      //Loop through each char in the entry.
      for(int i = 0; i < entryLength; i++) {
        //Get the char at i and stick it in c.
        char c = s[x].charAt(i);

        //A quote turns the quoted section on or off.
        if (c == '"') {
          if (i > 1) {
            if ((s[x].charAt(i - 1) == '<') && (s[x].charAt(i + 1) == '>')) {
              //do nothing -- this is a quote between angle brackets
              } else {
                inQuotes = (inQuotes == true) ? false: true;
                }
          } else {
            inQuotes = (inQuotes == true) ? false: true;
            }
        } else if ((c == ':') && (!inQuotes)) {
          //Drop everything up to and including the ':' (group name).
          s[x] = s[x].substring(i + 1,s[x].length());
          entryLength = s[x].length();
          i = -1;
        } else if ((c == ';') && (!inQuotes)) {
          //Drop everything from the ';' on.
          s[x] = s[x].substring(0,i);
          entryLength = s[x].length();
          i = 0;
          }
        } //end of for
      s[x] = s[x].trim();
      } //end of for
    return(s);
  }

  private String getHeaderValue(String s[], String n, boolean unfold) {
    String value=new String();
    boolean found = false;
    int t;
    //Find the line of interest (if it exists).
    for (t=0; t < s.length; t++) {
      // Matches the first line that starts with n, ignoring case; no match returns "".
      if (s[t].regionMatches(true, 0, n, 0, n.length()) == true) {
        found = true;
        break;
        }
      }
    if (found == false) {
      return("");
      }
    if (unfold == false) {
      // Without unfolding, the raw text after the first ':' of that one line is returned.
      value = s[t].substring(s[t].indexOf(":",0)+1,s[t].length()).trim();
      return(value);
    } else {
      //Strip the comments and take the text following the ':'.
      String p = stripComments(s[t]);
      value = p.substring(p.indexOf(":",0)+1,p.length()).trim();

      //Append the continuation lines, which start with a space or a tab.
      while (true) {
        t++;
        if (t >= s.length) {
          break;
          }
        // Lines from split are never empty, so charAt(0) exists; 9 is the tab character.
        // Continuation text is appended trimmed and with no separator, so "a@x,\n b@y" unfolds to
        // "a@x,b@y".
        if ((s[t].charAt(0) != ' ') && (s[t].charAt(0) != 9)) {
          break;
          }
        value += stripComments(s[t]).trim();
        } //while
      }
    return(value);
  }

  /**
   * Returns a flat vector of name, address pairs in header order. It is empty when the header is
   * missing or blank.
   */
  private Vector parseAddresses(String s[], String t, boolean unfold) {
    //s holds the header lines, t is the name of the header being scanned for.
    //The result holds a name followed by an address for each entry.
    Vector result = new Vector();
    String headerValue = getHeaderValue(s,t,unfold);
    //No such header line?  Leave!
    if (headerValue.equals("") == true) {
      return(result);
      }
    //Split at the commas, then remove group names and ';' parts.
    String z[]=split(headerValue,",");
    z=cleanAddresses(z);

    //Loop once for every address in the header line. (Multiple addresses in To: and CC:)
    for (int x=0; x < z.length; x++) {
      String name = "";
      String address = "";
      boolean inSection = false;
      boolean hasQuote = false;
      boolean hasAngle = false;
      int quoteEnd = 0;
      int angleStart = 0;

      //get rid of whitespace around this entry.
      z[x]=z[x].trim();

      //The quoted text is collected as the name.
      for (int i=0; i < z[x].length(); i++) {
        if (z[x].charAt(i) == '"') {
          // A quote between '<' and '>' is part of an address, not a delimiter. quoteEnd records
          // where the closing quote sits.
          if (i <= 1 || z[x].charAt(i - 1) != '<' || z[x].charAt(i + 1) != '>') {
            if (!inSection) {
              inSection = true;
              hasQuote = true;
            } else {
              inSection = false;
              quoteEnd = i;
              }
            }
        } else if (inSection) {
          name=name+String.valueOf(z[x].charAt(i));
          }
        }
      //The text between '<' and '>' is collected as the address.
      for (int i=0; i < z[x].length(); i++) {
        if (z[x].charAt(i) == '<') {
          angleStart = i;	// this is where the "<" is located.
          inSection = true;
          hasAngle = true;
        } else if (z[x].charAt(i) == '>') {
          inSection = false;
        } else if (inSection) {
          address=address+String.valueOf(z[x].charAt(i));
          }
        }
      // With no quotes or brackets, the entry minus its whitespace serves as both name and
      // address.
      if (!hasQuote && !hasAngle) {
        //Neither quotes nor angle brackets: the entry is both name and address.
        for (int i=0; i < z[x].length(); i++) {
          if (Character.isSpace(z[x].charAt(i)) == false) {
            name=name+String.valueOf(z[x].charAt(i));
            address=address+String.valueOf(z[x].charAt(i));
            }
          }
      } else if (!hasQuote && hasAngle) {
        //The name is the text before the "<".
        try {
          name=z[x].substring(0,angleStart);
        } catch(StringIndexOutOfBoundsException sioobe) {
          name="INTERNAL ERROR";
          }
        String squeezed="";
        for (int i=0; i<address.length(); i++) {
          if (Character.isSpace(address.charAt(i)) == false) {
            squeezed=squeezed+String.valueOf(address.charAt(i));
            }
          }
        address=squeezed;
        if (name.length() == 0) {
          name=squeezed;
          }
      } else if (hasQuote && !hasAngle) {
        //The address is the quoted text followed by the text after the closing quote.
        String rest;
        try {
          rest=name+z[x].substring(quoteEnd+1,z[x].length());
        } catch(StringIndexOutOfBoundsException sioobe) {
          rest="INTERNAL ERROR";
          }
        String squeezed="";
        for (int i=0; i<rest.length(); i++) {
          if (Character.isSpace(rest.charAt(i)) == false) {
            squeezed=squeezed+String.valueOf(rest.charAt(i));
            }
          }
        address=squeezed;
        }
      // When both quotes and brackets are present, the name comes from the quotes and the address
      // from the brackets.
      name=name.trim();
      address=address.trim();
      result.addElement(name);
      result.addElement(address);
      }
    return(result);
  }

  }

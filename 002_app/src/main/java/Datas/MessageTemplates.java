package Datas;

import Stockage.SGBD;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import Appli.HtmlPageCleaner;
import syslog.LoggerAppli;
import app.util.StringUtil;
import org.apache.commons.lang.StringEscapeUtils;

public class MessageTemplates
{
	/**
	 * Replaces each [name] that matches a data field with that field's text, and leaves unmatched
	 * tags as written. template must be non-null; an empty template or null data returns it
	 * unchanged.
	 */
	public static String replaceTags(Datas data, String template)
	{
		if (template.length() == 0 || data == null)
			return template;
		
		int tagStart = 0;
		int i = 0;
		
		do {
			// Si c'est une balise, on la lit.
			if (template.charAt(i) == '[')
			{
				tagStart = i;
				for (int j = i; j < template.length(); j++)
				{
					if (template.charAt(j) == ']') // Fin de balise trouvée.
					{
						// Line breaks inside the brackets are dropped so that a tag wrapped across
						// lines still matches.
						String tag = template.substring(tagStart + 1, j).replace("\r", "").replace("\n", ""); //$NON-NLS-1$ //$NON-NLS-2$
						try
						{
							// A malformed percent sequence makes decode throw; the error is logged
							// and the raw tag is kept.
							tag = URLDecoder.decode(tag);
						} catch (Exception e)
						{
							LoggerAppli.log(e);
						}
						
						// HTML entities are unescaped and whitespace runs collapsed to one space
						// before the case-insensitive lookup.
						Data tagData = data.findDataIgnoreCase(StringEscapeUtils.unescapeHtml(tag).replaceAll("\\s+", " "));
						if (tagData != null)
						{
							String temp = tagData.getTxt();
							if (temp == null)
								temp = ""; //$NON-NLS-1$
							
							StringBuilder sb = new StringBuilder(template.substring(0, tagStart));
							sb.append(temp);
							sb.append(template.substring(j + 1));
							template = sb.toString();
							
							// Lands on the last inserted character so the i++ below resumes just
							// after the replacement and inserted text is never rescanned. With an
							// empty value i steps back one, so the character now at tagStart is
							// examined.
							i += temp.length() - 1;
						}
						
						// Only the first ']' after '[' closes a tag; with no ']' the rest of the
						// text is left unchanged.
						break;
					}
				}
			}
			i++;
		} while (i < template.length());
		return template;
	}

	public static List tagsOfMessage(SGBD odb, MessageBase msg, boolean showCategory, String text) throws IOException
	{
		return tagsOfMessageOptions(odb, msg, showCategory, text, false, false);
	}

	/**
	 * Retourne la liste des balises du message
	 * @throws IOException 
	 */
	public static List tagsOfMessageOptions(SGBD odb, MessageBase msg, boolean showCategory, String extraText, boolean removeEmailTags, boolean removeJs) throws IOException
	{
		// Email mode gathers tags from the HTML body, text body, title, extraText and every
		// attachment value, concatenated in that order. SMS mode reads only smsText.
		String message = ""; //$NON-NLS-1$
		if (msg.isEmailMode())
		{
			if ((Boolean) msg.htmlEnabled.get())
			{
				HtmlMessage htmlmessage = msg.getHtmlFile();
				if( htmlmessage != null )
				{
					message = htmlmessage.getContent();
					if ( removeJs )
					{
						HtmlPageCleaner htmlExt = new HtmlPageCleaner();
						message = htmlExt.parse(message).removeComments().toHtml();
					}
				}
			}

			if ((Boolean) msg.txtEnabled.get())
			{
				message += msg.readTxt();
			}

			message += (String) msg.title.get(); //$NON-NLS-1$
			if (extraText != null)
				message += extraText;

			// %d requires an integral messageIndex, otherwise format throws.
			ArrayList atts = (ArrayList) odb.findAllFiltered(AttachmentRecord.class, String.format("[Indice Message]=%d", msg.messageIndex.get())); //$NON-NLS-1$
			for (Iterator it = atts.iterator(); it.hasNext();)
			{
				AttachmentRecord att = (AttachmentRecord) it.next();
				message += (String) att.attachment.get();
			}
		}
		else
		{
			message = (String) msg.smsText.get();
		}

		List list = parseTags(message, showCategory);
		if (removeEmailTags)
		{
			// removeAll compares with equals, so names must match exactly, including the upper
			// case produced by showCategory.
			list.removeAll(Parameters.getEmailTagNames());
		}
		
		return list;
	}

	public static List parseTagsFromBuilder(StringBuilder sb, boolean showCategory)
	{
		return parseTags(sb.toString(), showCategory);
	}
	
	/**
	 * Collects distinct tag names in first-seen order from the [name] and {{name}} forms. message
	 * must be non-null; an empty one gives an empty list.
	 */
	public static List parseTags(String message, boolean showCategory)
	{
		List tags = new ArrayList();
		if (message.length() > 0)
		{
			int tagStart = 0;
			int j = 0;
			
			//Si ce n'est pas HTML, la balise </head> n'existe pas
			int indexOfHtml = message.toLowerCase().indexOf("</head>");
			// Scanning starts at the '>' of the first "</head>", so nothing in the HTML head
			// counts as a tag, while everything after it, appended text included, is scanned.
			if(indexOfHtml == -1)
				j = 0;
			else
				j = indexOfHtml+6;
			
			
			do
			{
				// Si c'est une balise, on la lit.
				if (message.charAt(j) == '[')
				{
					tagStart = j;
					for (int i = j; i < message.length(); i++)
					{
						if (message.charAt(i) == ']') // Fin de balise trouvée.
						{
							String balise = message.substring(tagStart + 1, i).replace("\r", "").replace("\n", ""); //$NON-NLS-1$ //$NON-NLS-2$
							try
							{
								balise = URLDecoder.decode(balise);
							} catch (Exception e)
							{
								LoggerAppli.log(e);
							}
							
							String title = StringEscapeUtils.unescapeHtml(balise).replaceAll("\\s+", " ");
							if (showCategory)
							{
								title = title.toUpperCase();
							}

							// Purely numeric contents such as [1] are not tags.
							if (tags.indexOf(title) == -1 && !title.matches("[0-9]+"))
								tags.add(title);

							break;
						}
					}
				}

				// The j < length - 1 check keeps charAt(j + 1) in range.
				if (message.charAt(j) == '{' && j < message.length() - 1 && message.charAt(j + 1) == '{')
				{
					tagStart = j + 1;
					for (int i = j; i < message.length(); i++)
					{
						if (message.charAt(i) == '}' && i < message.length() - 1 && message.charAt(i + 1) == '}') // Fin de balise trouvée.
						{
							// $, / and # are stripped so {{#name}} and {{/name}} yield the same
							// name as {{name}}.
							String balise = message.substring(tagStart + 1, i).replace("\r", "").replace("\n", "").replace("$", "").replace("/", "").replace("#",""); //$NON-NLS-1$ //$NON-NLS-2$
							try
							{
								balise = URLDecoder.decode(balise);
							} catch (Exception e)
							{
								LoggerAppli.log(e);
							}
							
							String title = StringEscapeUtils.unescapeHtml(balise).trim().replaceAll("\\s+", " ");

							if (showCategory)
							{
								title = title.toUpperCase();
							}

							if (tags.indexOf(title) == -1)
								tags.add(title);
							break;
						}
					}
				}
				j++;
			} while (j < message.length());
		}
		return tags;
	}

	// Permettre de créer des liens puis ajouter des paramètres.
	private static String buildTagQuery(List tags, int indexMessage, Datas data, Integer recipient, StringBuilder message)
	{
		// Gives "indexMessage,recipient" plus one field per data column whose upper-cased name is
		// in tags, in data order. Example: 12, 5, values "a b" and empty give "12,5,a%20b,".
		String query2 = ""; //$NON-NLS-1$
		String contenu = String.format("%d,%d", indexMessage, recipient); //$NON-NLS-1$
		if (tags.size() > 0)
		{
			for (Iterator d = data.iterator(); d.hasNext();)
			{
				Data dt = (Data) d.next();
				if (tags.indexOf(dt.getColumnName().toUpperCase()) != -1)
				{
					String title = dt.getTxt();
					// The comma is added even for an empty value so later fields keep their
					// positions.
					contenu += ',';

					if (!StringUtil.isEmptyOrNull(title))
					{
						title = escapeUrlChars(title);

						contenu += title;
					}
				}
			}
		}

		query2 += contenu;

		return query2;
	}

	/**
	 * Construit le lien du message
	 * @param originalMsg le texte du message
	 * @param baseUrl l'URL de base du lien
	 * @param linkText le texte du lien
	 * @param isHtml mettre à true si le lien doit apparaitre sous la forme d'un lien HTML
	 */
	public static String buildLinkForMessage(List tags, FlagHolder f, String identifiantExpediteur, StringBuilder originalMsg, String baseUrl, String linkText, boolean isHtml, int hashSalt)
	{
		// msgId and datasRef are null, so the query stays empty and the link is always baseUrl
		// alone.
		return buildLinkFull(tags, f, identifiantExpediteur, null, null, originalMsg, baseUrl, linkText, isHtml, hashSalt);
	}
	
	/**
	 * Construit le lien du message
	 * @param msgId l'id du message
	 * @param datasRef si msgId est réglé, les datas du destinataire
	 * @param originalMsg le texte du message contenant la balise de lien online
	 * @param baseUrl l'URL de base du lien
	 * @param linkText le texte du lien
	 * @param isHtml mettre à true si le lien doit apparaitre sous la forme d'un lien HTML
	 */
	public static String buildLinkFull(List tags, FlagHolder f, String identifiantExpediteur, Integer msgId, Datas datasRef, StringBuilder originalMsg, String baseUrl, String linkText, boolean isHtml, int hashSalt)
	{
		String query = "";

		// hashSalt becomes the recipient field; a negative value drops the whole query.
		if ( hashSalt >= 0 && datasRef != null && msgId != null )
		{
			String balise = buildTagQuery(tags, msgId, datasRef, hashSalt, originalMsg);
			query = "?"+"i" + "=" + balise;
			
			if (f != null && f.isEnabled() && identifiantExpediteur != null)
			{
				query += "&" + "uid" + "=" + identifiantExpediteur;
			}
		}

		String linkTag;
		if (isHtml)
		{
			linkTag = String.format("<a href=\"%s\">%s</a>", baseUrl + query, linkText);
		}
		else
		{
			linkTag = String.format("%s - %s", linkText, baseUrl + query);
		}
		// originalMsg is modified in place, and both placeholder spellings are replaced.
		StringUtil.replaceAll(originalMsg, "[Balise_Message_En_Ligne]", linkTag);
		StringUtil.replaceAll(originalMsg, "[Email_Online_Tag]", linkTag);
		return baseUrl + query;
	}

	public static String escapeUrlChars(String query2)
	{
		if (query2 != null)
		{
			// '%' must be encoded first, or the %40, %2C and others produced below would become
			// %2540 and so on. Example: "a,b c" gives "a%2Cb%20c".
			query2 = query2.replace("%","%25");
			query2 = query2.replace("@","%40");
			query2 = query2.replace(",","%2C");
			query2 = query2.replace("&","%26");
			query2 = query2.replace(" ","%20");
			query2 = query2.replace("#","%23");
		}
		else
		{
			query2 = "";
		}
	
		return query2;
	}
}

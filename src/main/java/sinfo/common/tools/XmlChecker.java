/*
 * Command-line checker that validates each file argument against an XML schema through
 * XmlUtil.loadXmlFile. Arguments are handled left to right, so -s must come before the files it
 * applies to, and a later -s switches the schema for the files after it. A file that fails is
 * reported and checking continues, and the exit status is 1 if any file failed.
 */
package sinfo.common.tools;

import sinfo.common.exceptions.SystemException;
import sinfo.common.util.XmlUtil;

public class XmlChecker {
	private static void usage()
	{
		System.out.println("checks any given file to see whether it is a valid XML document against the given XML schema file");
		System.out.append("java ").append(XmlChecker.class.getName()).append(" [options] files").println();
		System.out.println("options:");
		System.out.append("    ").append("-s schema").append("\t\t").append("XMLSchemaを指定する").println();
		System.out.append("    ").append("-h").append("\t\t").append("使い方を表示する").println();
		System.out.append("files: 任意のXMLファイル").println();
	}

	public static void main(String[] args) {
		String schemaFileName = null;
		boolean failed = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-s")) {
				if (i+1 < args.length) {
					i++;
					schemaFileName = args[i];
				}
				else {
					System.err.println("please specify schema file with -s");
					System.exit(1);
				}
			} else if (args[i].equals("-h")) {
			    usage();
			    System.exit(0);
			} else {
				// A file named before any -s ends the run at once with status 1, even if earlier
				// files were already checked.
				if (schemaFileName == null) {
					System.err.println("please specify schema file with -s");
					System.exit(1);
				}
				String xmlFileName = args[i];
				try {
	                XmlUtil.loadXmlFile(xmlFileName, schemaFileName);
	                System.out.append("Xml file ").append(xmlFileName).append(" check OK");
                }
                catch (SystemException e) {
                	e.printStackTrace();
                	failed = true;
                }
                catch (Exception e) {
                	e.printStackTrace();
                	failed = true;
                }
			}
		}
		// The process exits with status 0 when no files are given or when every file passes.
		if (failed) {
			System.exit(1);
		}
	}

}

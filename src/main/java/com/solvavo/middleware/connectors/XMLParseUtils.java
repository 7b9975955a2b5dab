/*
 * Turns an XML document, walked through a VTDNav cursor and AutoPilot evaluators, into result
 * objects: top-level params, flat record lists, and datasets whose records are grouped by the
 * element index of an ancestor of each match. Registry definitions supply the XPath source of
 * every dataset, record and param. Each matched node is read as an attribute value, its own
 * character data, its text child, or its whole element fragment. Prefixes found by getNamespace
 * are declared on each AutoPilot through populateNamespaces before any expression is selected.
 * When isFunction finds a function call, its argument path is evaluated first and each value is
 * put back into the call as a literal.
 */
package com.solvavo.middleware.connectors;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Dataset;
import com.solvavo.middleware.registry.vo.Param;
import com.solvavo.middleware.registry.vo.Record;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.xml.AutoPilot;
import com.ximpleware.ElementFragmentNs;
import com.ximpleware.FuncExpr;
import com.ximpleware.NavException;
import com.ximpleware.UnionExpr;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;
import com.ximpleware.xpath.FuncName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class XMLParseUtils {

    /**
     * Separator used by isFunction to split a function's argument text; a comma inside an argument
     * also splits it.
     */
    private static final String COMMA = ",";
    public static final String HTTP_STATUS_CODE ="httpStatusCode";
    public static final String OPSTATUS= "opstatus";
	public static final String INT_CONST = "int";
    private static final String REVERSE="reverse";

	private final static Logger logger = Logger.getLogger(XMLParseUtils.class);
	/**
	 * Read once when the class loads, so a later change of the log level does not change the debug
	 * checks in this class.
	 */
	private final static boolean isDebug=logger.isDebugEnabled();
    /**
     * Matches a whole expression made of one of the listed function names, "(", any text, and a
     * closing ")" at the end. Group 4 holds the argument text, and the greedy match keeps nested
     * parentheses: "count(//item)" gives "//item". An empty call such as "true()" does not match,
     * because the arguments need at least one character.
     */
    private static Pattern xPathPattern = Pattern.compile("((^(last|position|count|local-name|namespace-uri|name|string|concat|contains|substring-before|substring-after|substring|string-length|normalize-space|translate|boolean|not|true|false|lang|number))\\((.+)\\)$)");
    /**
     * Matches xmlns:prefix="uri" declarations anywhere in the text. Group 2 is an alphanumeric
     * prefix and group 3 runs up to the next double quote. Default-namespace and apostrophe-quoted
     * declarations are not matched.
     */
    private static Pattern xmlTagPattern = Pattern.compile("(xmlns:([a-zA-Z0-9]+)=\"([^\"]+)\")");

    /**
     * Each definition with a non-blank source yields one result dataset per node its XPath
     * matches. Each result dataset is filled with grouped params, records and recursively built
     * nested datasets. The definition's params, records and nested dataset lists must be non-null,
     * because size() is called on each of them.
     */
    public static ArrayList<com.solvavo.middleware.dataobject.Dataset> fillDatasets(ArrayList<Dataset> datasets,
			VTDNav vn,HashMap<String, String> namespaceTable) throws NavException,XPathEvalException,XPathParseException {
		ArrayList<com.solvavo.middleware.dataobject.Dataset> datasetList = new ArrayList<com.solvavo.middleware.dataobject.Dataset>();
		// One AutoPilot serves every top-level definition in turn, so it is reset after each
		// definition's matches are consumed.
		AutoPilot outputAP = new AutoPilot();
		try {
			outputAP.bind(vn);

			populateNamespaces(outputAP, namespaceTable);
			for (Dataset ds : datasets) {
				String ds_source = ds.getSource();
				String ds_id = ds.getId();
				// A blank source skips the definition, so it produces no dataset at all.
				if (ds_source == null || ds_source.trim().length() == 0)
					continue;
				try {
					// The number of path pieces sets how far getParentOrder climbs. "a/b/c" gives
					// 3 pieces and two parent moves, and a leading slash adds an empty first
					// piece, so "/a/b/c" gives 4.
					String[] split = ds_source.split("/+");
					int count = split != null ? split.length : 0;
					try {
						outputAP.selectXPath(ds_source);
					} catch (XPathParseException parseException) {
						logger.error("The xpath " + ds_source + "doesn't exist.");
						continue;
					}
					while (outputAP.evalXPath() != -1) {
						// The ancestor's index becomes the dataset's index, and the parent dataset
						// uses it to find the record that a nested dataset is attached under.
						int order = getParentOrder(vn, count);
						com.solvavo.middleware.dataobject.Dataset newDs = new com.solvavo.middleware.dataobject.Dataset();
						newDs.setId(ds_id);
						newDs.index = order;
						ArrayList<Param> params = ds.getParams();
						if (params.size() > 0)
							fillParamsForDataset(newDs, params, vn,namespaceTable);
						ArrayList<Record> records = ds.getRecords();
						if (records.size() > 0) {
							fillRecordsForDataset(newDs, records, vn,namespaceTable);
						}
						ArrayList<Dataset> nestedDefs = ds.getDatasets();
						if (nestedDefs.size() > 0) {
							for (Dataset nestedDef : nestedDefs) {
								ArrayList<Dataset> singleDsList = new ArrayList<Dataset>();
								// The recursive call takes a one-item list, so each nested
								// definition's results can be attached before the next one is
								// processed.
								singleDsList.add(nestedDef);
								// recursive call
								ArrayList<com.solvavo.middleware.dataobject.Dataset> childDsList = fillDatasets(
										singleDsList, vn,namespaceTable);
								if (childDsList != null && childDsList.size() > 0) {
									for (com.solvavo.middleware.dataobject.Dataset childDs : childDsList) {
										// The child's index is matched against the order of this
										// dataset's records. A child whose index has no record
										// gets a new empty record with that order.
										int recordOrder = childDs.index;
										com.solvavo.middleware.dataobject.Record parentRecord = newDs
												.getRecordOrder(recordOrder);
										if (parentRecord == null) {
											parentRecord = new com.solvavo.middleware.dataobject.Record();
											parentRecord.order = recordOrder;
											newDs.setRecord(parentRecord);
										}
										parentRecord.setDataset(childDs);
									}
								}
							}
						}
						if (newDs != null)
							datasetList.add(newDs);
					}
					// The reset lets the same AutoPilot take the next definition's expression.
					outputAP.resetXPath();

				} catch (NavException navEx) {
					navEx.printStackTrace();
					throw navEx;
				} catch (XPathEvalException evalEx) {
					evalEx.printStackTrace();
					throw evalEx;
				} catch (XPathParseException parseEx) {
					parseEx.printStackTrace();
					throw parseEx;
				}

			}

		} finally {
			outputAP.resetXPath();
		}

		return datasetList;
	}

	/**
	 * The caller must pass an outputAP already bound to vn with its namespaces declared, because
	 * this method selects expressions on it without binding. A param whose source parses as a
	 * function call is evaluated directly to a value. Any other source is walked match by match,
	 * and the last match wins. A source with no match still stores an empty-string param. Each
	 * value goes into serviceResponse, and into the session when the param's target is "session".
	 */
	public static void fillParams(Result serviceResponse, ArrayList<Param> params, DataControllerRequest dcRequest, VTDNav vn, AutoPilot outputAP) throws ConnectorException {

		// The value is shared across loop passes and cleared at the end of each completed pass.
		// Skipped params never touch it, so the next param still starts from "".
		String paramValue="";
		try {
			Session session = dcRequest.getSession();
			for (Param param : params) {
				String source;
				source = param .getSource();

				String key = param.getName();
				String dataType = param.getDataType();
				String target = param.getTarget();
				// Blank and unparsable sources are skipped without adding a param or touching the
				// session.
				if (source == null || source.trim().length() == 0) {
					continue;
				}

				try {
					outputAP.selectXPath(source);
				} catch (Exception e) {
					logger.error("The xpath " + source
							+ "doesn't exist.");
					continue;
				}
                try{
                    if (isDebug) {
                        logger.debug("expr string is " + outputAP.getExprString());
                    }
                    // The cast and every evaluation below sit inside the catch-all at the end of
                    // this try block. A parsed expression that is not a UnionExpr therefore
                    // surfaces as ConnectorException 8013.
                    UnionExpr ue = (UnionExpr)outputAP.getExpr();
                    // When a function call is at the head of the parsed expression, the whole
                    // expression is evaluated to a single value instead of walking nodes.
                    if (ue.e instanceof FuncExpr) {
                        FuncExpr fexpr = (FuncExpr)ue.e;

                            if (fexpr.isString()) {
                                paramValue = outputAP.evalXPathToString() ;
                            } else if (fexpr.isNumerical()) {
                                double val = outputAP.evalXPathToNumber();
                                // For count() the number is truncated to an int, so 3.0 becomes
                                // "3". Otherwise the double text such as "3.0" is kept. A function
                                // that is none of string, numeric or boolean leaves the value
                                // empty.
                                paramValue = fexpr.opCode == FuncName.COUNT ? String.valueOf((int)(val)) : String.valueOf(val);
                            } else if (fexpr.isBoolean()) {
                                paramValue = String.valueOf(outputAP.evalXPathToBoolean());
                            }
                        serviceResponse.setParam(new com.solvavo.middleware.dataobject.Param(key, paramValue, dataType, param.getFormat(), param.getFormatvalue()));
                        outputAP.resetXPath();
                    } else {
                        // Each match overwrites paramValue, so with matches "a" then "b" the
                        // stored value is "b".
                        while (true) {
                            int vtdIndex = outputAP.evalXPath();
                            if (vtdIndex == -1) {
                                break;
                            }
                            // For an attribute name token the token text is used to look up an attribute
                            // value. For character data the token text itself is the value. Anything else
                            // is read as element text.
                            if (vn.getTokenType(vtdIndex) == VTDNav.TOKEN_ATTR_NAME) {
                                // The attribute token's text is its name, and getAttrVal looks
                                // that name up on the element under the cursor to reach the value
                                // token.
                                paramValue = vn.toString(vn.getAttrVal(vn.toString(vtdIndex)));
                            } else if (vn.getTokenType(vtdIndex) == VTDNav.TOKEN_CHARACTER_DATA) {
                                paramValue = vn.toString(vtdIndex);
                            } else {

                                // Without a text token, a node for which toElement(FIRST_CHILD) succeeds
                                // yields its whole fragment, markup included, decoded with the
                                // platform default charset. Otherwise the value is empty.
                                int index = vn.getText();
                                if (index == -1 ) {
                                    // After moving into the first child element, the cursor
                                    // returns to the parent so that the fragment taken is the
                                    // matched element itself.
                                    if (vn.toElement(VTDNav.FIRST_CHILD)) {
                                        vn.toElement(VTDNav.PARENT);
                                        ElementFragmentNs ens = vn
                                                .getElementFragmentNs();
                                        paramValue = new String(ens.toBytes());
                                    } else {
                                        paramValue = "";
                                    }
                                } else {
                                    paramValue = vn.toString(index);
                                }
                            }

                        }
                        // printLog masks the value before logging when the key is secure.
                        printLog(key, paramValue);
                        serviceResponse.setParam(new com.solvavo.middleware.dataobject.Param(key, paramValue,
                                dataType, param.getFormat(), param
                                .getFormatvalue()));
                        outputAP.resetXPath();
                    }
                }catch(Exception e){
                    // The caught exception is handed to maskTrace, and the caller sees only a
                    // ConnectorException with code 8013.
                    MiddlewareUtils.maskTrace(e.getMessage(), e);
                    throw new ConnectorException("plainxmlserviceConnector", "8013", "No value for expression.");

                }

                // The session is only needed for session targets. A missing session fails the call
                // with code 6000, after the value has already been added to serviceResponse.
                if ("session".equalsIgnoreCase(target)) {
                    if (session != null) {
                        session.setAttribute(key, paramValue);
                    } else {
                        logger.error("Error MW6000: Session doesn't exist where as source is mentioned as session for the param " + key);
                        throw new ConnectorException("plainxmlserviceConnector", "6000",
                                "Session deosnt exist where as  source is mentioned as session.");
                    }
                }
                paramValue="";
			}
		} finally {
			outputAP.resetXPath();
		}

	}

	/**
	 * The values are added to newDs's records grouped by ancestor index instead of to a flat list.
	 * For a source such as "concat(//name,'x')", isFunction gives "//name". Each matched value,
	 * say Bob, is put back into the call as concat('Bob','x'), which evaluates to "Bobx". Each
	 * match adds its own param, so repeated matches give the same record repeated keys.
	 */
	private static void fillParamsForDataset(com.solvavo.middleware.dataobject.Dataset newDs, ArrayList<Param> params,
                                             VTDNav vn, HashMap<String, String> namespaceTable) throws XPathEvalException,
            NavException, XPathParseException {
        // This AutoPilot is bound again and given its namespaces for every match that needs a
        // function evaluated.
        AutoPilot functionOutputAP = new AutoPilot();
        AutoPilot outputAP = new AutoPilot();
		// The method uses its own AutoPilot rather than the caller's, so the caller's selected
		// expression stays intact.
		outputAP.bind(vn);
        populateNamespaces(outputAP, namespaceTable);
        for (Param param : params) {
            String source;

			source = param.getSource();
			String key = param.getName();
			if (source == null || source.trim().length() == 0) {
				continue;
            }
            String functionName = isFunction(source);
            String[] split = null;
            if ( functionName == null ) {
                try {
                    outputAP.selectXPath(source);
                } catch (XPathParseException e) {
                    logger.error("The xpath " + source
                            + "doesn't exist.");
                    continue;
                }
                if(source != null){
                    split = source.split("/+");
                }
            } else {
                try {
                    outputAP.selectXPath(functionName);
                } catch (XPathParseException e) {
                    logger.error("The xpath " + functionName
                            + "doesn't exist.");
                    continue;
                }
                // Depth comes from the argument path, not the function text: "count(a/b)" gives
                // "a/b", which has 2 pieces.
                split = functionName.split("/+");
            }

			int count = split != null ? split.length : 0;
			String paramValue = "";
			while (true) {
				int vtdIndex = outputAP.evalXPath();
				if (vtdIndex == -1) {
					break;
                }
                int order;
                if ( vn.getTokenType( vtdIndex ) == VTDNav.TOKEN_ATTR_NAME ) {
                    int index = vn.getAttrVal(vn.toString(vtdIndex));
                    paramValue = vn.toString( index );
                    // Each token kind computes the ancestor index the same way; getParentOrder's
                    // push and pop leave the cursor on the match.
                    order = XMLParseUtils.getParentOrder( vn, count );
                } else if ( vn.getTokenType( vtdIndex ) == VTDNav.TOKEN_CHARACTER_DATA ) {
                    paramValue = vn.toString( vtdIndex );
                    order = XMLParseUtils.getParentOrder( vn, count );
				} else {
					int index = vn.getText();
					if (index == -1) {
						if (vn.toElement(VTDNav.FIRST_CHILD)) {
							vn.toElement(VTDNav.PARENT);
							ElementFragmentNs ens = vn.getElementFragmentNs();
							paramValue = new String(ens.toBytes());
						} else {
							paramValue = "";
                        }
                    } else {

						paramValue = vn.toString(index);
					}
                    order = XMLParseUtils.getParentOrder(vn, count);
				}

                if ( functionName != null ) {
                    functionOutputAP.bind( vn );
                    populateNamespaces( functionOutputAP, namespaceTable );
                    // Only the first occurrence of the argument text in the source is replaced by
                    // the quoted value.
                    int fnIndex = source.indexOf(functionName);
                    functionOutputAP.selectXPath( new StringBuffer(source).replace(fnIndex, fnIndex + functionName
                            .length(), toXPathLiteral(paramValue)).toString() );

                    UnionExpr ue = (UnionExpr)functionOutputAP.getExpr();
                    // If the rebuilt expression is not headed by a function, the node value read
                    // above is kept unchanged.
                    if (ue.e instanceof FuncExpr) {

                        FuncExpr fexpr = (FuncExpr)ue.e;

                            if (fexpr.isString()) {
                                paramValue = functionOutputAP.evalXPathToString() ;
                            } else if (fexpr.isNumerical()) {
                                double val = functionOutputAP.evalXPathToNumber();
                                paramValue = fexpr.opCode == FuncName.COUNT ? String.valueOf((int)(val)) : String.valueOf(val);
                            } else if (fexpr.isBoolean()) {
                                paramValue = String.valueOf(functionOutputAP.evalXPathToBoolean());
                            }
                    }
                }

				// Params whose matches share an ancestor index land in the same record, and a new
				// order creates an empty record first.
				com.solvavo.middleware.dataobject.Record parentRecord = newDs.getRecordOrder(order);
				if (parentRecord == null) {
					parentRecord = new com.solvavo.middleware.dataobject.Record();
					parentRecord.order = order;
					newDs.setRecord(parentRecord);
				}
				printLog(key, paramValue);
				parentRecord.setParam(new com.solvavo.middleware.dataobject.Param(key, paramValue, param
						.getDataType(), param.getFormat(), param
						.getFormatvalue()));
			}
			outputAP.resetXPath();
		}
		// Records are sorted once all params are placed, using the record type's natural ordering.
		Collections.sort(newDs.getRecords());

	}

	/**
	 * Returns one new record per node matched by each record definition, in match order, with no
	 * grouping by ancestor. Params are read and function calls evaluated as in
	 * fillParamsForDataset. Every match of a param adds its own Param, so one key can appear
	 * several times on a record.
	 */
	public static ArrayList<com.solvavo.middleware.dataobject.Record> fillRecords(
            ArrayList<Record> recordNodes, VTDNav vn,HashMap<String, String> namespaceTable) throws XPathParseException,
			NavException, XPathEvalException {
		ArrayList<com.solvavo.middleware.dataobject.Record> records = new ArrayList<com.solvavo.middleware.dataobject.Record>();
		AutoPilot recordAP = new AutoPilot();
		AutoPilot paramAP = new AutoPilot();
        AutoPilot functionOutputAP = new AutoPilot();

		try {
			recordAP.bind(vn);
            populateNamespaces(recordAP, namespaceTable);

			for (Record record : recordNodes) {
				String id = record.getId();

				String source = record.getSource();
				if (source == null || source.trim().length() == 0) {
					continue;
				}
				try {
					recordAP.selectXPath(source);

				} catch (Exception e) {
					logger.error("The xpath " + source
							+ "doesn't exist.");
					continue;
				}

				while (recordAP.evalXPath() != -1) {
					com.solvavo.middleware.dataobject.Record newRecord = new com.solvavo.middleware.dataobject.Record();
					newRecord.setID(id);
					// The record is listed before its params are filled, so one whose param step
					// throws is still in the list when the exception propagates.
					records.add(newRecord);
					try {
						// paramAP is re-bound and its namespaces are declared again for each matched
						// record before the param expressions are selected.
						paramAP.bind(vn);
                        populateNamespaces(paramAP, namespaceTable);

						ArrayList<Param> allParamsList = record.getParams();

						for (Param param : allParamsList) {
							String paramSource = param.getSource();
                            String key = param.getName();
							if (paramSource == null
									|| paramSource.trim().length() == 0)
								continue;
                            String functionName = isFunction(paramSource);
                            if ( functionName == null ) {
                                try {
                                    paramAP.selectXPath(paramSource);
                                } catch (XPathParseException e) {
                                    logger.error("The xpath " + paramSource + "doesn't exist.");
                                    continue;
                                }
                            } else {
                                try {
                                    paramAP.selectXPath(functionName);
                                } catch (XPathParseException e) {
                                    logger.error("The xpath " + functionName
                                            + "doesn't exist.");
                                    continue;
                                }
                            }
							while (true) {
								int vtdIndex = paramAP.evalXPath();
                                // Cleared on every pass; each branch below then sets a value
                                // before it is used.
                                String paramValue = null;
								if (vtdIndex == -1) {
									break;
                                }
                                if ( vn.getTokenType( vtdIndex ) == VTDNav.TOKEN_ATTR_NAME ) {

                                    int index = vn.getAttrVal( vn.toString(vtdIndex));
                                    paramValue = vn.toString(index);
                                } else if ( vn.getTokenType( vtdIndex ) == VTDNav.TOKEN_CHARACTER_DATA ) {
                                    paramValue = vn.toString(vtdIndex);
								} else {

									int index = vn.getText();
									if (index == -1) {
										if (vn.toElement(VTDNav.FIRST_CHILD)) {
											vn.toElement(VTDNav.PARENT);
											ElementFragmentNs ens = vn
													.getElementFragmentNs();
											paramValue = new String(
													ens.toBytes());
										} else {
											paramValue = "";
                                        }
                                    } else {

										paramValue = vn.toString(index);
									}
								}
                                if ( functionName != null ) {
                                    functionOutputAP.bind( vn );
                                    populateNamespaces( functionOutputAP, namespaceTable );
                                    // As in fillParamsForDataset, the first occurrence of the
                                    // argument text is swapped for the quoted node value before
                                    // evaluation.
                                    int fnIndex = paramSource.indexOf(functionName);
                                    functionOutputAP.selectXPath( new StringBuffer(paramSource).replace(fnIndex, fnIndex + functionName
                                            .length(), toXPathLiteral(paramValue)).toString() );

                                        UnionExpr ue = (UnionExpr)functionOutputAP.getExpr();
                                        if (ue.e instanceof FuncExpr) {
                                            FuncExpr fexpr = (FuncExpr)ue.e;
                                                if (fexpr.isString()) {
                                                    paramValue = functionOutputAP.evalXPathToString() ;
                                                }
                                                else if (fexpr.isNumerical()) {
                                                    double val = functionOutputAP.evalXPathToNumber();
                                                    paramValue = fexpr.opCode == FuncName.COUNT ? String.valueOf((int)(val)) : String.valueOf(val);
                                                }
                                                else if (fexpr.isBoolean()) {
                                                    paramValue = String.valueOf(functionOutputAP.evalXPathToBoolean());
                                                }
                                    }
                                }
                                printLog(key, paramValue);
                                newRecord.setParam(new com.solvavo.middleware.dataobject.Param(key, paramValue, param.getDataType(), param.getFormat(), param.getFormatvalue()));
							}
							// The reset comes before the next param's selectXPath; the finally
							// below repeats it when an exception leaves the loop.
							paramAP.resetXPath();

						}
					} finally {
						paramAP.resetXPath();
					}
				}
				// The reset lets the record AutoPilot move on to the next definition's source.
				recordAP.resetXPath();
			}
		} finally {
			recordAP.resetXPath();
		}
		return records;
	}

	/**
	 * Like fillRecords, but each matched record gets the index of an ancestor as its index. The
	 * depth is the number of pieces in the record source, traced as in fillDatasets. The record is
	 * then stored as a child of the newDs record with that order, which is created when missing.
	 * newDs's records are sorted at the end.
	 */
	private static void fillRecordsForDataset(com.solvavo.middleware.dataobject.Dataset newDs,
			ArrayList<Record> records, VTDNav vn,HashMap<String, String> namespaceTable) throws NavException,
			XPathEvalException, XPathParseException {
        AutoPilot functionOutputAP = new AutoPilot();
		AutoPilot paramAP = new AutoPilot();
        AutoPilot recordAP = new AutoPilot();
		try {
			recordAP.bind(vn);
            populateNamespaces(recordAP, namespaceTable);
			// process each record
			for (Record record : records) {
				String ds_source = record.getSource();
				String id = record.getId();
				if (ds_source == null || ds_source.trim().length() == 0)
					continue;
				// "/list/item" splits into 3 pieces, so each match's order is its ancestor's index
				// two levels up.
				String[] split = ds_source.split("/+");
				int count = split != null ? split.length : 0;
				try {
					recordAP.selectXPath(ds_source);
				} catch (XPathParseException parseException) {
					logger.error("The xpath " + ds_source + "doesn't exist.");
					continue;
				}
				while (recordAP.evalXPath() != -1) {
					int order = getParentOrder(vn, count);
					com.solvavo.middleware.dataobject.Record newRecord = new com.solvavo.middleware.dataobject.Record();
					newRecord.setID(id);
					newRecord.index = order;

					try {
						paramAP.bind(vn);
                        populateNamespaces(paramAP, namespaceTable);
						ArrayList<Param> allParams = record.getParams();
						for (Param param : allParams) {
							String paramSource = param.getSource();
                            String key = param.getName();
							if (paramSource == null
									|| paramSource.trim().length() == 0)
								continue;
                            String functionName = isFunction(paramSource);
                            if ( functionName == null ) {
                                try {
                                    paramAP.selectXPath(paramSource);
                                } catch (XPathParseException e) {
                                    logger.error("The xpath " + paramSource + "doesn't exist.");
                                    continue;
                                }
                            } else {
                                try {
                                    paramAP.selectXPath(functionName);
                                } catch (XPathParseException e) {
                                    logger.error("The xpath " + functionName + "doesn't exist.");
                                    continue;
                                }
                            }
							while (true) {
								int vtdIndex = paramAP.evalXPath();
                                String paramValue = null;
								if (vtdIndex == -1) {
									break;
                                }
                                if ( vn.getTokenType( vtdIndex ) == VTDNav.TOKEN_ATTR_NAME ) {

                                    int index = vn.getAttrVal( vn.toString(vtdIndex));
                                    paramValue = vn.toString(index);
                                } else if ( vn.getTokenType( vtdIndex ) == VTDNav.TOKEN_CHARACTER_DATA ) {
                                    paramValue = vn.toString(vtdIndex);
								} else {
									int index = vn.getText();
									if (index == -1) {
                                        if (vn.toElement(VTDNav.FIRST_CHILD)) {
											vn.toElement(VTDNav.PARENT);
											ElementFragmentNs ens = vn
													.getElementFragmentNs();
											paramValue = new String(
													ens.toBytes());
										} else {
											paramValue = "";
										}
									} else {
										paramValue = vn.toString(index);

									}
								}

                                if ( functionName != null ) {
                                    functionOutputAP.bind( vn );
                                    populateNamespaces( functionOutputAP, namespaceTable );
                                    int fnIndex = paramSource.indexOf(functionName);
                                    functionOutputAP.selectXPath( new StringBuffer(paramSource).replace(fnIndex, fnIndex + functionName
                                            .length(), toXPathLiteral(paramValue)).toString() );

                                    UnionExpr ue = (UnionExpr)functionOutputAP.getExpr();
                                    if (ue.e instanceof FuncExpr) {
                                        FuncExpr fexpr = (FuncExpr)ue.e;
                                        if (fexpr.isString()) {
                                            paramValue = functionOutputAP.evalXPathToString() ;
                                        }
                                        else if (fexpr.isNumerical()) {
                                            double val = functionOutputAP.evalXPathToNumber();
                                            paramValue = fexpr.opCode == FuncName.COUNT ? String.valueOf((int)(val)) : String.valueOf(val);
                                        }
                                        else if (fexpr.isBoolean()) {
                                            paramValue = String.valueOf(functionOutputAP.evalXPathToBoolean());
                                        }
                                    }
                                }
                                printLog(key, paramValue);
                                newRecord.setParam(new com.solvavo.middleware.dataobject.Param(key, paramValue, param.getDataType(), param.getFormat(), param.getFormatvalue()));
							}
							paramAP.resetXPath();
						}
						// A record reaches its group only after all its params succeed; an
						// exception here leaves it out of newDs.
						com.solvavo.middleware.dataobject.Record parentRecord = newDs.getRecordOrder(order);
						if (parentRecord == null) {
							parentRecord = new com.solvavo.middleware.dataobject.Record();
							parentRecord.order = order;
							newDs.setRecord(parentRecord);
						}
						parentRecord.getRecords().add(newRecord);
					} finally {
						paramAP.resetXPath();
					}
				}
				// reset xpath
				recordAP.resetXPath();
			}

		} finally {
			recordAP.resetXPath();
			paramAP.resetXPath();
		}
		// Sorting follows the grouping, so records created here and by fillParamsForDataset end in
		// one order.
		Collections.sort(newDs.getRecords());
    }

    /**
     * Scans raw text, not a parsed tree, so declarations on any element and matching text in
     * content are all collected. A later declaration of the same prefix replaces an earlier one.
     * For example, xmlns:ns1="urn:a" maps ns1 to urn:a.
     */
    public static HashMap<String, String> getNamespace (String output) {
        HashMap<String, String> namespaceTable = new HashMap<String, String>();

        Matcher namespaceTag = xmlTagPattern.matcher( output );
        while ( namespaceTag.find() ) {

            namespaceTable.put( output.substring(namespaceTag.start(2), namespaceTag.end(2)),
                                output.substring(namespaceTag.start(3), namespaceTag.end(3)) );

        }
        return namespaceTable;
    }

    /**
     * Returns the current index after moving the cursor parentCount - 1 times with toElement(PARENT). A
     * failed move leaves order at the last index reached, or at 0 if none succeeded. A parentCount
     * of 1 gives the node's own index, and 0 or less gives 0. push and pop leave the caller's
     * cursor where it was. A NavException is printed and does not propagate.
     */
    public static int getParentOrder(VTDNav vn, int parentCount) {

        int order = 0;
        vn.push();
        if (((parentCount - 1) == 0)) {
            order = vn.getCurrentIndex();
        } else {
            for (int k = 0; k < (parentCount - 1); k++) {
                try {
                    if (vn.toElement(VTDNav.PARENT)) {
                        order = vn.getCurrentIndex();
                    }
                } catch (NavException npEx) {
                    npEx.printStackTrace();
                }
            }
        }
        vn.pop();

        return order;
    }

    /**
     * Returns the first argument not starting with an apostrophe, trimmed, or null when the
     * expression is not one of the listed calls or has no such argument. For example,
     * "substring(//x, 2)" gives "//x", and "concat('a', //n)" gives "//n". An argument in double
     * quotes is returned as if it were a path. The input must be non-null, and every caller checks
     * for blank first.
     */
    public static String isFunction( String xPath ) {
        Matcher functionTag = xPathPattern.matcher(xPath);
        if ( functionTag.matches() ) {
            String args = xPath.substring(functionTag.start(4), functionTag.end(4));
            // The trim check turns an argument list of spaces into null.
            if (args != null && args.trim().length() > 0) {
                String[] split = args.split(COMMA);
                if (split != null) {
                    for (int i = 0; i < split.length; i++ ) {
                        if ( split[i] != null && !split[i].trim().startsWith("'") ) {
                            return split[i].trim();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Quotes value as an XPath string literal, which has no escapes: in apostrophes, in double
     * quotes when it holds an apostrophe, and as a concat of pieces when it holds both.
     */
    private static String toXPathLiteral(String value) {
        if (value.indexOf('\'') == -1) {
            return "'" + value + "'";
        }
        if (value.indexOf('"') == -1) {
            return "\"" + value + "\"";
        }
        // A value of a'b"c becomes concat('a', "'", 'b"c'), so each apostrophe is emitted inside
        // double quotes between apostrophe-quoted pieces.
        return "concat('" + value.replace("'", "', \"'\", '") + "')";
    }

	/**
	 * Checks whether the service output declares any secure key as a param or dataset.
	 * 
	 * @param svc the service whose output is checked
	 * @return true if a secure key is present
	 */
	public static boolean isSecureParamsPresent(Service svc) {
		boolean value = false;
		// Only the output's top-level params, its datasets' ids and those datasets' own params are
		// checked; nested records and datasets are not. A dataset's param list must be non-null.
		ArrayList<Param> params = svc.getServiceOutput().getParams();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				Param param = params.get(i);
				if (MiddlewareValidationListener.getKeyList().contains(param.getName())) {
					value = true;
					break;
				}
			}
        }
        // The datasets are checked only when no top-level param already matched.
        if ( !value ) {
            ArrayList<Dataset> datasets = svc.getServiceOutput().getDatasets();
            if (datasets != null) {
                for (int i = 0; i < datasets.size(); i++) {
                    Dataset ds = datasets.get(i);
                    if (MiddlewareValidationListener.getKeyList().contains(ds.getId())) {
                        value = true;
                        break;
                    }
                    ArrayList<Param> allParamsList = ds.getParams();
                    for (int j = 0; j < allParamsList.size(); j++) {
                        Param p = allParamsList.get(j);
                        if (MiddlewareValidationListener.getKeyList().contains(p.getName())) {
                            value = true;
                            // This break only ends the params loop; later datasets are still
                            // scanned, and the result stays true.
                            break;
                        }
                    }
                }
            }
        }
		return value;
	}

    /**
     * Every AutoPilot here has this called after bind and before selectXPath, so prefixed names in
     * the expressions resolve. An empty table declares nothing, and prefixed expressions then fail
     * to select and are skipped.
     */
    public static void populateNamespaces (AutoPilot outputAP, HashMap<String, String> namespaceTable) {

        Iterator<String> keySetIt = namespaceTable.keySet().iterator();
        while (keySetIt.hasNext()) {
            String key  = keySetIt.next();
            outputAP.declareXPathNameSpace(key, namespaceTable.get(key));
        }
    }

	/**
	 * Logs the parameter key and value, masking the value of secure keys.
	 */
	public static void printLog(String key, String value) {
		if (isDebug) {
			// Masking applies only when the key exactly matches an entry of the secure key list.
			if (MiddlewareValidationListener.getKeyList().contains(key)) {
				value = (MiddlewareUtils.maskString(value));
			}
			logger.debug(key + ":" + value);
		}
	}

}

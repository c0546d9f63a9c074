/*
 * Supplies the TRADACOMS pieces that a parsing framework asks for: the standard name, the
 * supported versions from TradacomsConfig, the TRADACOMS delimiter extractor, a shared record
 * parser and identifier, a new RootTemplate for each transmission, and a new process-control
 * factory.
 */
package com.wm.edi.standard.tradacoms;

import com.wm.edi.standard.framework.ProcessControlFactory;
import com.wm.edi.standard.framework.Standard;
import com.wm.edi.standard.framework.Template;
import com.wm.ff.parse.DefaultRecordIdentifier;
import com.wm.ff.parse.DelimiterExtractorContainer;
import com.wm.ff.parse.EDIRecordParser;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.interfaces;

import java.io.IOException;
import java.io.UncheckedIOException;

public class TradacomsStandard implements Standard
{

  /**
   * Static fields, created on first request and shared by every TradacomsStandard instance, so all
   * callers get the same parser and identifier objects.
   */
  private static interfaces.RecordParser _defaultTradacomsRecordParser;
  private static interfaces.RecordIdentifier _defaultTradacomsRecordIdentifier;

  public TradacomsStandard()
  {
    super();
  }

  public String getStandardName()
  {
    return "TRADACOMS";
  }

  public String[] getSupportedVersions()
  {
    return TradacomsConfig.getTradacomsConfig().getSupportedVersions();
  }

  public DelimiterExtractorContainer getDelimiterExtractor()
  {
    return DelimiterExtractorContainer.getTradacomsExtractor();
  }

  public interfaces.RecordParser getRecordParser()
  {
    if (_defaultTradacomsRecordParser == null)
      _defaultTradacomsRecordParser = new EDIRecordParser();

    return _defaultTradacomsRecordParser;
  }

  public interfaces.RecordIdentifier getRecordIdentifier()
  {
    if (_defaultTradacomsRecordIdentifier == null)
      _defaultTradacomsRecordIdentifier = new DefaultRecordIdentifier(0);

    return _defaultTradacomsRecordIdentifier; 
  }

  public Template getTemplate(ParsedElement record)
  {
    Template retval = null;
    try
    {
      // A new RootTemplate is built on each call. Its IOException is rethrown unchecked because
      // getTemplate declares no checked exceptions.
      retval = new RootTemplate();
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }

    // version check, no version specific handling currently
    ParsedElement stds = record.get(1);
    String version = stds.getFieldString(1, false);
    if (!"1".equals(version))
    {
    }

    return retval;
  }

  public ProcessControlFactory getProcessControlFactory()
  {
    // A new factory is returned on every call, unlike the cached parser and identifier.
    return new ProcessControlFactory_Impl();
  }
}

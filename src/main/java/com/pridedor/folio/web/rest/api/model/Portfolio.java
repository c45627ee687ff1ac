/*
 * API view of a portfolio. Its member folios are embedded as FolioBasic objects and its child
 * portfolios are given only by id. The constructor copies the scalar fields, wraps the ordering
 * and admins, then splits the portfolio's contents by class into the folios and portfolios lists.
 */
package com.pridedor.folio.web.rest.api.model;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class Portfolio extends Model
{
  @XmlElement
  public String name;
  @XmlElement
  public String owner;
  @XmlElement
  public String description;
  @XmlElement
  public String currencyCode;
  @XmlElement
  public String color;
  @XmlElement
  public boolean isPrivate;
  @XmlElement
  public PortfolioOrdering ordering;
  /**
   * The list fields start empty, so a portfolio with no admins, folios or children serializes
   * empty lists rather than nulls.
   */
  @XmlElement
  public List<PortfolioAdmin> admins = Lists.newArrayList();
  @XmlElement
  public List<FolioBasic> folios = Lists.newArrayList();
  @XmlElement
  public List<Long> portfolios = Lists.newArrayList();
  @XmlElement
  public Long parentId;

  public Portfolio(com.pridedor.folio.model.portfolio.Portfolio portfolio)
  {
    super(portfolio);
    name = portfolio.getName();
    owner = portfolio.getReporter();
    description = portfolio.getDescription();
    currencyCode = portfolio.getCurrencyCode();
    color = portfolio.getColor();
    isPrivate = portfolio.isPrivate();
    // The ordering object is built from the whole domain portfolio rather than from a single
    // field.
    ordering = new PortfolioOrdering(portfolio);
    for (com.pridedor.folio.model.permission.PortfolioAdmin portfolioAdmin : portfolio.getAdmins())
    {
      admins.add(new PortfolioAdmin(portfolioAdmin));
    }
    // getFolios is filtered by class, so only plain folios land here. Lists.transform gives a
    // view, which addAll copies immediately into the field.
    List<com.pridedor.folio.model.Folio> folios = portfolio.getFolios(com.pridedor.folio.model.Folio.class);
    this.folios.addAll(Lists.transform(folios, new Function<com.pridedor.folio.model.Folio, FolioBasic>()
    {
      @Override
      public FolioBasic apply(com.pridedor.folio.model.Folio folio)
      {
        return new FolioBasic(folio);
      }
    }));

    // Child portfolios are reduced to their ids instead of nested Portfolio objects, so building
    // this view does not recurse into the children.
    List<com.pridedor.folio.model.portfolio.Portfolio> portfolios = portfolio.getFolios(com.pridedor.folio.model.portfolio.Portfolio.class);
    for (com.pridedor.folio.model.portfolio.Portfolio childPortfolio : portfolios)
    {
      this.portfolios.add(childPortfolio.getId());
    }
  }
}

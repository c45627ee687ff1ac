/*
 * JAX-RS resource at /currency that answers a GET with every currency as JSON. The constructor
 * hands the four shared services to AbstractFolioResource and keeps the CurrencyAOService for
 * itself. listCurrencies fetches all currencies from that service and converts them with
 * CurrencyBean.fromModels, so a null result becomes an empty list. It then wraps the beans with
 * the inherited createSuccessResponse.
 */
package com.pridedor.folio.currency.rest;

import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Rest resource listing the available currencies
 */
@Path("/currency")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class CurrencyResource extends AbstractFolioResource {

    private CurrencyAOService currencyAOService;

    @Autowired
    public CurrencyResource(FolioUserService folioUserService, FolioService folioService,
                        PortfolioService portfolioService, DateFormattingService datePickerHelper,
                        CurrencyAOService currencyAOService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.currencyAOService = currencyAOService;
    }


    @GET
    public Response listCurrencies(){
        return createSuccessResponse(CurrencyBean.fromModels(currencyAOService.getAllCurrencies()));
    }

}

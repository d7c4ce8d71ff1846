/*
 * Checks the retail-model DAOs against a fresh in-memory HSQLDB for each test, with the schema
 * built from the RetailObject and Audit mappings. setUp wraps the session factory in a
 * Hibernate3PersistenceManager and registers it and an AuditDAO as singletons named
 * persistenceManager and auditDAO before loading retailmodel-context.xml into the same bean
 * factory. dao looks up a DAO by its decapitalized class name. tx runs each step in its own
 * session and transaction, so objects carried from one step to the next are detached. The tests
 * cover create, find, update and delete, the refusal of duplicate codes and of deletes while an
 * object is referenced, and the count of audit rows that committed changes leave.
 */
package com.norvimex.fwk.retailmodel.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvimex.fwk.management.audit.AuditSourceConstants;
import com.norvimex.fwk.management.audit.dao.AuditDAO;
import com.norvimex.fwk.management.audit.impl.Audit;
import com.norvimex.fwk.persistence.impl.Hibernate3PersistenceManager;
import com.norvimex.fwk.retailmodel.CategoryAlreadyExistException;
import com.norvimex.fwk.retailmodel.CategoryReferentialIntegrityException;
import com.norvimex.fwk.retailmodel.CodeAlreadyExistsException;
import com.norvimex.fwk.retailmodel.RetailObjectNotExistentException;
import com.norvimex.fwk.retailmodel.RetailObjectReferentialIntegrityException;
import com.norvimex.fwk.retailmodel.impl.Category;
import com.norvimex.fwk.retailmodel.impl.City;
import com.norvimex.fwk.retailmodel.impl.Company;
import com.norvimex.fwk.retailmodel.impl.Country;
import com.norvimex.fwk.retailmodel.impl.Holding;
import com.norvimex.fwk.retailmodel.impl.Region;
import com.norvimex.fwk.retailmodel.impl.State;
import com.norvimex.fwk.retailmodel.impl.Store;
import com.norvimex.fwk.retailmodel.impl.Terminal;
import com.norvimex.fwk.security.User;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;

/**
 * The retail model DAOs on an in-memory HSQLDB through Hibernate3PersistenceManager, wired from
 * the shipped retailmodel-context.xml. Every step runs in its own session, as a caller would.
 */
class RetailModelDAOTest {

    /**
     * Closed in tearDown after each test.
     */
    private SessionFactory sessionFactory;
    private Hibernate3PersistenceManager pm;
    private DefaultListableBeanFactory beans;
    /**
     * One user is passed to every DAO write; its name, tester, is what the audit rows record.
     */
    private final User user = new User();

    @BeforeEach
    void setUp() {
        // A URL made unique with nanoTime gives each test its own empty database. create-drop
        // builds the schema here and drops it when the factory closes.
        sessionFactory = new Configuration()
                .addResource("com/norvimex/fwk/retailmodel/impl/RetailObject.hbm.xml")
                .addResource("com/norvimex/fwk/management/audit/impl/Audit.hbm.xml")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.HSQLDialect")
                .setProperty("hibernate.connection.driver_class", "org.hsqldb.jdbc.JDBCDriver")
                .setProperty("hibernate.connection.url", "jdbc:hsqldb:mem:retail" + System.nanoTime())
                .setProperty("hibernate.connection.username", "SA")
                .setProperty("hibernate.hbm2ddl.auto", "create-drop")
                .buildSessionFactory();
        pm = new Hibernate3PersistenceManager();
        pm.setConfigurationType(Hibernate3PersistenceManager.CONFIGURATION_TYPE_SPRING);
        pm.setConfigurationSource(sessionFactory);
        pm.initialize();
        beans = new DefaultListableBeanFactory();
        beans.registerSingleton("persistenceManager", pm);
        beans.registerSingleton("auditDAO", new AuditDAO());
        // Loaded after the two singletons are registered, so definitions read from the XML can
        // reach them under those names.
        new XmlBeanDefinitionReader(beans).loadBeanDefinitions(
                new ClassPathResource("com/norvimex/fwk/retailmodel/retailmodel-context.xml"));
        user.setName("tester");
    }

    @AfterEach
    void tearDown() {
        sessionFactory.close();
    }

    @Test
    void createsFindsUpdatesAndDeletesHoldingToTerminal() {
        // createChain commits the chain and returns the same objects, which now hold ids and are
        // detached.
        Holding holding = createChain();
        Company company = (Company) holding.getCompanies().get(0);
        Region region = (Region) company.getRegions().get(0);
        Store store = (Store) region.getStores().get(0);

        // All lookups share one session. Lowercase arguments such as acme sa and north still find
        // Acme SA and North, and main finds Main street, so these finders match part of a name
        // regardless of case.
        tx(() -> {
            Holding found = (Holding) dao(HoldingDAO.class).findByPrimaryKey(holding.getId());
            assertEquals(List.of(company), found.getCompanies());
            assertEquals(List.of(found), dao(HoldingDAO.class).findHoldings("group", "H1", "retail"));
            assertEquals(List.of(company), dao(CompanyDAO.class).findCompanies("acme sa", "C1"));
            assertEquals(List.of(region), dao(RegionDAO.class).findRegions("north", "R1"));
            assertEquals(List.of(store), dao(StoreDAO.class).findStores("main", "S1"));
            Terminal terminal = (Terminal) dao(TerminalDAO.class).findTerminals("pos", "T1").get(0);
            // The terminal's parent is the store it was given through setStore.
            assertEquals(store, terminal.getParent());
            assertEquals(terminal, dao(RetailObjectDAO.class).findByPrimaryKey(terminal.getId()));

            // The reverse lookups run from child ids to parents and from parent ids to children,
            // across the lists filled when the chain was created.
            assertEquals(List.of(holding), dao(CompanyDAO.class).findHoldingsByCompany(company.getId()));
            assertEquals(List.of(region), dao(CompanyDAO.class).findRegionsByCompanyId(company.getId()));
            assertEquals(List.of(company), dao(RegionDAO.class).findCompaniesByRegion(region.getId()));
            assertEquals(List.of(store), dao(RegionDAO.class).findStoresByRegion(region.getId()));
            assertEquals(List.of(store), dao(RegionDAO.class).findStoresByCompanyId(company.getId()));
            assertEquals(List.of(region), dao(StoreDAO.class).findRegionsByStore(store.getId()));
            // 003_config's store level climbs this way.
            Store loaded = (Store) dao(StoreDAO.class).load(Store.class, store.getId());
            assertEquals(company.getId(), ((Region) loaded.getRegions().get(0)).getCompanyId());
            return null;
        });

        // Code H1 is already taken. tx rolls back and rethrows, so assertThrows receives the DAO's
        // exception.
        Holding duplicate = new Holding(null, "Other", "Other group");
        duplicate.setCode("H1");
        assertThrows(CodeAlreadyExistsException.class, () -> tx(() -> {
            dao(HoldingDAO.class).create(duplicate, user);
            return null;
        }));

        // Updated from the detached copy of an earlier session, with a new region.
        Region south = new Region();
        south.setCode("R2");
        south.setName("South");
        // company is the detached copy from createChain; the new name and the unsaved region south
        // go with it into update.
        company.setRazonSocial("Acme Argentina SA");
        company.getRegions().add(south);
        tx(() -> {
            dao(CompanyDAO.class).update(company, user);
            return null;
        });
        tx(() -> {
            // The new name is found by argentina, and the company now lists two regions, R1 and
            // the new R2.
            assertEquals(List.of(company), dao(CompanyDAO.class).findCompanies("argentina", null));
            assertEquals(2, dao(CompanyDAO.class).findRegionsByCompanyId(company.getId()).size());
            // Deleted from the top down, holding before company before regions before store,
            // because each lower object is refused while something above still lists it. Terminal
            // T1 is never deleted here, yet findAll afterwards returns nothing.
            dao(HoldingDAO.class).delete(holding, user);
            dao(CompanyDAO.class).delete(company, user);
            dao(RegionDAO.class).delete(region, user);
            dao(RegionDAO.class).delete(south, user);
            dao(StoreDAO.class).delete(store, user);
            return null;
        });

        assertEquals(0, tx(() -> dao(RetailObjectDAO.class).findAll()).size());
        List audits = audits();
        // 5 creates + 1 update + 5 deletes = 11. The rolled-back duplicate create leaves no row,
        // so the update sits at index 5, right after the creates.
        assertEquals(11, audits.size());
        Audit update = (Audit) audits.get(5);
        assertEquals("tester", update.getUser());
        // The expected text includes the double spaces around 'South' and a trailing space, so it
        // must match character for character.
        assertEquals("Company 'Acme SA' was updated. Name has changed from 'Acme SA' to 'Acme Argentina SA'. "
                + "Regions  'South'  were assigned to Company 'Acme Argentina SA'. ", update.getDescription());
    }

    @Test
    void deleteIsRefusedWhileReferenced() {
        Holding holding = createChain();
        Company company = (Company) holding.getCompanies().get(0);
        Region region = (Region) company.getRegions().get(0);
        Store store = (Store) region.getStores().get(0);

        // Each refusal is caught inside the work, so this transaction commits with nothing
        // changed.
        tx(() -> {
            assertThrows(RetailObjectReferentialIntegrityException.class,
                    () -> dao(CompanyDAO.class).delete(company, user));
            assertThrows(RetailObjectReferentialIntegrityException.class,
                    () -> dao(RegionDAO.class).delete(region, user));
            assertThrows(RetailObjectReferentialIntegrityException.class,
                    () -> dao(StoreDAO.class).delete(store, user));
            return null;
        });

        // Still the five chain objects and only their five create audits; the refused deletes add
        // none.
        assertEquals(5, tx(() -> dao(RetailObjectDAO.class).findAll()).size());
        assertEquals(5, audits().size());
    }

    @Test
    void updateOfAnUnknownIdIsRefused() {
        // Id 999 is never created in this test's database.
        Store unknown = store("S9", "Nowhere");
        unknown.setId(999);
        assertThrows(RetailObjectNotExistentException.class, () -> tx(() -> {
            dao(StoreDAO.class).update(unknown, user);
            return null;
        }));
    }

    @Test
    void countriesStatesAndCities() {
        Country country = new Country();
        country.setCode("AR");
        country.setName("Argentina");
        State state = new State();
        state.setCode("BA");
        state.setName("Buenos Aires");
        state.setCountry(country);
        City city = new City();
        city.setCode("LP");
        city.setName("La Plata");
        city.setState(state);
        Store store = store("S1", "Main street");
        store.setCity(city);
        // Created parent first, so each object's reference points to one already saved.
        tx(() -> {
            dao(CountryDAO.class).create(country, user);
            dao(StateDAO.class).create(state, user);
            dao(CityDAO.class).create(city, user);
            dao(StoreDAO.class).create(store, user);
            return null;
        });

        tx(() -> {
            // Partial lowercase names find each object, and findAll takes a parent and lists its
            // children.
            assertEquals(country, dao(CountryDAO.class).findByName("argen"));
            assertEquals(state, dao(StateDAO.class).findByName("buenos"));
            assertEquals(city, dao(CityDAO.class).findByName("plata"));
            assertEquals(List.of(state), dao(StateDAO.class).findAll(country));
            assertEquals(List.of(city), dao(CityDAO.class).findAll(state));
            return null;
        });

        city.setName("La Plata Centro");
        tx(() -> {
            // The country is updated unchanged, while the city update carries the new name that
            // centro finds below.
            dao(CountryDAO.class).update(country, user);
            dao(CityDAO.class).update(city, user);
            return null;
        });
        assertEquals(List.of(city), tx(() -> dao(CityDAO.class).findCitiesByName("centro")));
        Country sameCode = new Country();
        sameCode.setCode("AR");
        sameCode.setName("Argentine Republic");
        assertThrows(CodeAlreadyExistsException.class, () -> tx(() -> {
            dao(CountryDAO.class).create(sameCode, user);
            return null;
        }));

        // The store's city lies under this country, so the delete is refused and tx rolls it back.
        assertThrows(RetailObjectReferentialIntegrityException.class, () -> tx(() -> {
            dao(CountryDAO.class).delete(country, user);
            return null;
        }));
        tx(() -> {
            dao(StoreDAO.class).delete(store, user);
            // With the store gone the delete succeeds, and the finders below return no states or
            // cities either.
            dao(CountryDAO.class).delete(country, user);
            return null;
        });
        tx(() -> {
            assertEquals(0, dao(CountryDAO.class).findCountriesByName("").size());
            assertEquals(0, dao(StateDAO.class).findStatesByName("").size());
            assertEquals(0, dao(CityDAO.class).findCitiesByName("").size());
            return null;
        });
        // 4 creates + 2 updates + 2 deletes = 8; the failed create and the refused delete were
        // rolled back.
        assertEquals(8, audits().size());
    }

    @Test
    void categories() {
        Category beverages = category("Beverages");
        Category dairy = category("Dairy");
        Store store = store("S1", "Main street");
        // The store is created tagged with beverages, which later blocks deleting that category.
        store.getCategories().add(beverages);
        tx(() -> {
            dao(CategoryDAO.class).create(beverages, user);
            dao(CategoryDAO.class).create(dairy, user);
            dao(StoreDAO.class).create(store, user);
            return null;
        });
        assertThrows(CategoryAlreadyExistException.class, () -> tx(() -> {
            dao(CategoryDAO.class).create(category("Beverages"), user);
            return null;
        }));

        tx(() -> {
            // bever finds Beverages by a lowercase part of its name, and the store is found
            // through the category's name.
            assertEquals(beverages, dao(CategoryDAO.class).findByCategoryName("bever"));
            assertEquals(List.of(store), dao(CategoryDAO.class).findRetailObjectByCategoryName("beverages"));
            assertThrows(CategoryReferentialIntegrityException.class,
                    () -> dao(CategoryDAO.class).delete(beverages, user));
            // The detached copy created in an earlier session.
            dao(CategoryDAO.class).delete(dairy, user);
            return null;
        });
        // Once the dairy delete has committed, the lookup finds nothing.
        assertNull(tx(() -> dao(CategoryDAO.class).findByCategoryName("dairy")));
        // Creates of beverages, dairy and the store, plus the dairy delete, make 4. Index 2 is the
        // store create, whose text names its category.
        assertEquals(4, audits().size());
        assertTrue(((Audit) audits().get(2)).getDescription().contains("'Beverages'"));
    }

    @Test
    void categoryNamesMatchWhole() {
        Category tea = category("Tea");
        Category greenTea = category("Green Tea");
        Store store = store("S1", "Main street");
        store.getCategories().add(greenTea);
        tx(() -> {
            dao(CategoryDAO.class).create(category("Seafood"), user);
            dao(CategoryDAO.class).create(tea, user);
            dao(CategoryDAO.class).create(greenTea, user);
            dao(StoreDAO.class).create(store, user);
            return null;
        });
        // Tea is part of Green Tea and Food is part of Seafood. Still, the delete goes through
        // although a store uses Green Tea, and Food is not refused as a duplicate.
        tx(() -> {
            dao(CategoryDAO.class).delete(tea, user);
            dao(CategoryDAO.class).create(category("Food"), user);
            return null;
        });
        // Seafood, Green Tea and Food.
        assertEquals(3, tx(() -> dao(CategoryDAO.class).findCategoriesByName("")).size());
    }

    /**
     * Creates store S1 with terminal T1, region R1 with the store, company C1 with the region and
     * holding H1 with the company, each through its DAO, as an application builds the chain.
     */
    private Holding createChain() {
        Store store = store("S1", "Main street");
        Terminal terminal = new Terminal(null, "POS 1");
        terminal.setCode("T1");
        terminal.setStore(store);
        Region region = new Region();
        region.setCode("R1");
        region.setName("North");
        region.getStores().add(store);
        Company company = new Company();
        company.setCode("C1");
        company.setRazonSocial("Acme SA");
        company.getRegions().add(region);
        Holding holding = new Holding(null, "Acme Group", "Retail group");
        holding.setCode("H1");
        holding.getCompanies().add(company);
        // Saved from the bottom up: the store comes before the terminal that points to it and the
        // region whose list holds it, and so on up to the holding.
        tx(() -> {
            dao(StoreDAO.class).create(store, user);
            dao(TerminalDAO.class).create(terminal, user);
            dao(RegionDAO.class).create(region, user);
            dao(CompanyDAO.class).create(company, user);
            dao(HoldingDAO.class).create(holding, user);
            return null;
        });
        return holding;
    }

    private Store store(String code, String name) {
        Store store = new Store();
        store.setCode(code);
        store.setName(name);
        return store;
    }

    private Category category(String name) {
        Category category = new Category();
        category.setName(name);
        return category;
    }

    /**
     * The bean name comes from the simple class name, so StoreDAO becomes storeDAO; decapitalize
     * leaves a name unchanged when its first two letters are capitals.
     */
    private <T> T dao(Class<T> type) {
        return beans.getBean(Introspector.decapitalize(type.getSimpleName()), type);
    }

    /** Retail model audit rows, oldest first. */
    private List audits() {
        // The single parameter binds the ? to the retail-model audit source.
        List params = new ArrayList();
        params.add(AuditSourceConstants.TYPE_FRAMEWORK_RETAILMODEL);
        // Runs in its own tx, so it sees only audit rows from work that committed.
        return (List) tx(() -> pm.select("from Audit a where a.source = ? order by a.id", params));
    }

    /** Runs the work in a new session and transaction, committed unless the work throws. */
    private <T> T tx(Supplier<T> work) {
        // Each call opens and closes its own session, so nothing stays attached between steps.
        pm.open();
        pm.begin();
        try {
            T result = work.get();
            pm.commit();
            return result;
        } catch (RuntimeException e) {
            // A failed step is rolled back before the exception reaches the caller, which is how
            // duplicate and refused operations leave no rows.
            pm.rollback();
            throw e;
        } finally {
            // Runs on success and failure alike, so the manager is closed before the next tx opens
            // it.
            pm.close();
        }
    }
}
